/*
 * Gives the sponge its effects over the 5x5x5 cube around its cell (radius 2, 125 cells, its own
 * cell included). Placing it clears liquid cells in the cube, removing it notifies every cube cell
 * with id 0, and hasSurroundingSponge checks the same cube for a sponge.
 */
package com.vallabex.game.level.tile;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.DynamiteEntity;
import unnamed.Level3;
import unnamed.PhysicsEntity;

public class SpongeTile extends Tile {

	public SpongeTile(int id, int texCoord) {
		super(id, texCoord);
	}

	public void onPlace(Level3 level, int x, int y, int z) {
		byte radius = 2;

		int yy;
		int zz;
		int xx;
		for(yy = y - radius; yy <= y + radius; ++yy) {
			for(zz = z - radius; zz <= z + radius; ++zz) {
				for(xx = x - radius; xx <= x + radius; ++xx) {
					// Bit 1 is set in both the water (1) and lava (3) codes that the registry
					// passes, so both kinds are cleared.
					if((level.getLiquidType(xx, yy, zz) & 1) != 0) {
						level.setTileAndUpdate(xx, yy, zz, 0);
					}
				}
			}
		}

		// Removes every DynamiteEntity in the level, not just nearby ones. It goes over a copy so
		// the list is not changed behind it, and entity.remove() lets the level tell the clients.
		Iterator<PhysicsEntity> iterator = new ArrayList<PhysicsEntity>(level.entities).iterator();

		while(iterator.hasNext()) {
			PhysicsEntity entity;
			if((entity = iterator.next()) instanceof DynamiteEntity) {
				entity.remove();
			}
		}

	}

	public void onRemove(Level3 level, int x, int y, int z) {
		byte radius = 2;

		for(int yy = y - radius; yy <= y + radius; ++yy) {
			for(int zz = z - radius; zz <= z + radius; ++zz) {
				for(int xx = x - radius; xx <= x + radius; ++xx) {
					// changedId 0 is not the sponge id, so a still liquid in range that gets this
					// call turns back into its flowing form.
					level.notifyNeighbours(xx, yy, zz, 0);
				}
			}
		}

	}

	public static boolean hasSurroundingSponge(Level3 level, int x, int y, int z) {
		byte radius = 2;

		for(int yy = y - radius; yy <= y + radius; ++yy) {
			for(int zz = z - radius; zz <= z + radius; ++zz) {
				for(int xx = x - radius; xx <= x + radius; ++xx) {
					if(level.getTile(xx, yy, zz) == sponge.id) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
