/*
 * Turns a landed falling tile back into a placed block, stacking it on top of any solid blocks in
 * the landing cell. FallingTile.tick calls onLand on ground contact and below y -5. The entity is
 * removed only when it places its tile, so a blocked landing keeps it falling and retrying each
 * tick.
 */
package unnamed;

import com.vallabex.game.level.tile.Tile;

public class TileStacker extends FallingTile {

	public TileStacker(Level3 level, Tile tile, float x, float y, float z) {
		super(level, tile, x, y, z);
	}

	public TileStacker(Level3 level) {
		super(level);
	}

	@Override
	public final void onLand() {
		// Block coordinates sit one above entity coordinates: x = 3.3 with width 0.5 gives
		// floor(3.55) + 1 = 4.
		int x = (int) Math.floor(this.x + width / 2.0F) + 1;
		int z = (int) Math.floor(this.z + depth / 2.0F) + 1;
		int y = ((int) Math.floor(this.y + height / 2.0F) + 1);
		int under = level.getTile(x, y - 1, z);
		// Places only over an unregistered tile, a non-mechanical tile or the elevator; over any
		// other mechanical tile nothing happens.
		if ((Tile.tiles[under] == null || !Tile.tiles[under].isMechanical() || under == Tile.elevator.id)) {
			int tileId;
			// Climbs past cells whose tile has a collision box and stops at id 0 or at a tile
			// without one; a mechanical tile in the column aborts placement.
			while ((tileId = level.getTile(x, y, z)) != 0) {
				if (Tile.tiles[tileId] != null && Tile.tiles[tileId].getTileAABB(level, x, y, z) != null) {
					if (Tile.tiles[tileId] != null) {
						if (Tile.tiles[tileId].isMechanical()) {
							return;
						}
					}
					y++;// loop up
					continue;
				}
				break;// break out
			}
			level.setTileAndUpdate(x, y, z, this.tile.id);
			remove();
		}
	}
}
