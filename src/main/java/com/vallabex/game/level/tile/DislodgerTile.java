/*
 * When dislodgers are enabled server-wide, a notification naming a neighbour's tile id knocks that
 * neighbour loose. The cell at xx, yy, zz is cleared and a TileStacker carrying the same tile type
 * is spawned there.
 */
package com.vallabex.game.level.tile;

import com.vallabex.game.VallaBexServer;

import unnamed.Level3;
import unnamed.TileStacker;

public class DislodgerTile extends Tile
{
	public DislodgerTile(int id, int tex)
	{
		super(id, tex);
	}

	public void onNeighbourNotify(Level3 level, int x, int y, int z, int xx, int yy, int zz, int id)
	{
		if (VallaBexServer.dislodgersEnabled) {
			if (id == 0) return;
			if (Tile.tiles[id] == null) return;
			if (id == this.id) return;
			if (Tile.tiles[id].getTileAABB(level, xx, yy, zz) == null) return;

			// The id comes from the notification, so the cell is read again and nothing is spawned
			// for a cell that is already empty.
			if (level.getTile(xx, yy, zz) != 0) {
				level.setTileAndUpdate(xx, yy, zz, 0);
				level.addEntity(new TileStacker(level, Tile.tiles[id], xx, yy, zz));
			}
		}
	}
}
