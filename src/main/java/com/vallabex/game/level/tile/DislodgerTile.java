/*
 * When dislodgers are enabled server-wide, a notification naming a neighbour's tile id knocks that
 * neighbour loose. The cell at fromX, fromY, fromZ is cleared and a TileStacker carrying the same
 * tile type is spawned there.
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

	public void onNeighbourNotify(Level3 level, int x, int y, int z, int fromX, int fromY, int fromZ, int changedId)
	{
		if (VallaBexServer.dislodgersEnabled) {
			if (changedId == 0) return;
			if (Tile.tiles[changedId] == null) return;
			if (changedId == this.id) return;
			if (Tile.tiles[changedId].getTileAABB(level, fromX, fromY, fromZ) == null) return;

			// The id comes from the notification, so the cell is read again and nothing is spawned
			// for a cell that is already empty.
			if (level.getTile(fromX, fromY, fromZ) != 0) {
				level.setTileAndUpdate(fromX, fromY, fromZ, 0);
				level.addEntity(new TileStacker(level, Tile.tiles[changedId], fromX, fromY, fromZ));
			}
		}
	}
}
