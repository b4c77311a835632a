/*
 * Defines a liquid that stays put: its type gains bit 4, ticking is turned off for its id, and
 * flow and onPlace do nothing.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class StaticLiquidTile extends LiquidTile {

	public StaticLiquidTile(int id, int texCoord, int speed, byte liquidType) {
		super(id, texCoord, speed, (byte)(liquidType | 4));
		this.setTick(false);
	}

	public void tick(Level3 level, int x, int y, int z) {
		System.out.println("Not flowing! (This should not have been called!!!)");
	}

	public void flow(Level3 level, int x, int y, int z) {
	}

	public void onPlace(Level3 level, int x, int y, int z) {
	}

	// Turns back into the flowing variant, which is registered right before this one
	public void onNeighbourNotify(Level3 level, int x, int y, int z, int changedId) {
		// A neighbour change to the sponge id leaves it still. Any other change, for example on
		// still water 11, rewrites the cell as 10 and starts it flowing.
		if(changedId != sponge.id) {
			level.setTile(x, y, z, this.id - 1);
			((LiquidTile)tiles[this.id - 1]).listFlow(level, x, y, z);
		}
	}
}
