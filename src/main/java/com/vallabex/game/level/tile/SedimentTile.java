/*
 * Makes a tile fall when the cell below is empty or holds liquid with bit 1 set. fall only queues
 * a fluid update on the level; flow spawns a TileStacker entity for this tile and then clears the
 * cell to 0.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;
import unnamed.TileStacker;

public class SedimentTile extends Tile {

	public SedimentTile(int id, int texCoord) {
		super(id, texCoord);
	}

	public void onPlace(Level3 level, int x, int y, int z) {
		if(level.getTile(x, y - 1, z) == 0 || (level.getLiquidType(x, y - 1, z) & 1) != 0) {
			this.fall(level, x, y, z);
		}

	}

	public void onNeighbourNotify(Level3 level, int x, int y, int z, int changedId) {
		// A fall check runs only when the changed neighbour became 0.
		if(changedId == 0 && (level.getTile(x, y - 1, z) == 0 || (level.getLiquidType(x, y - 1, z) & 1) != 0)) {
			this.fall(level, x, y, z);
		}
	}

	public void flow(Level3 level, int x, int y, int z) {
		level.addEntity(new TileStacker(level, this, x, y, z));
		level.setTileAndUpdate(x, y, z, 0);
	}

	public long getFlowDivider() {
		return 4L;
	}

	private void fall(Level3 level, int x, int y, int z) {
		level.queueFluidUpdate(x, y, z);
	}
}
