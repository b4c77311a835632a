/*
 * A tile simulated as an entity: each tick applies gravity, moves through PhysicsEntity.move, and
 * calls onLand on ground contact or below y -5; below -512 it is removed. The level-only
 * constructor leaves tile null, so readData must set it before writeData or a subclass's onLand
 * runs.
 */
package unnamed;

import com.vallabex.game.level.tile.Tile;

public class FallingTile extends PhysicsEntity {

	Tile tile;

	public FallingTile(Level3 level, Tile tile, float x, float y, float z) {
		super(level);
		this.width = 0.5f;
		this.depth = 0.5f;
		this.height = 0.8f;
		// The hitbox is the tile's own box shrunk by 0.25 horizontally and 0.1 vertically;
		// setPosition then applies the -1 block offset plus the 0.25 margin.
		bounds = tile.getTileAABB(level, (int) x, (int) y, (int) z).grow(-0.25f, -0.1f, -0.25f);
		setPosition(x + 0.25f - 1, y - 1 + 0.01f, z + 0.25f - 1);
		this.tile = tile;
	}

	public FallingTile(Level3 level) {
		super(level);
	}

	@Override
	public void tick() {
		super.tick();
		if (y < -5) {
			onLand();
		}
		if (y < -512) {
			remove();
		}
		if (onGround) {
			onLand();
			velocityZ = velocityX = 0;
		}
		// Gravity adds -0.08 per tick, capped at -1.5; from rest the cap is hit on the 19th tick.
		velocityY -= 0.04f * 2;
		if (velocityY < -1.5f) {
			velocityY = -1.5f;
		}
		move(velocityX, velocityY, velocityZ);
	}

	public void onLand() {
	}

	@Override
	public void writeData(CompoundTag tag) {
		tag.putInt("id", tile.id);
	}

	@Override
	public boolean readData(CompoundTag tag) {
		// An unknown id removes the entity and reports failure; otherwise bounds are rebuilt at
		// the x, y, z already loaded.
		tile = Tile.tiles[tag.getInt("id", 0)];
		if (tile == null) {
			this.remove();
			return false;
		}
		bounds = tile.getTileAABB(level, (int) x, (int) y, (int) z).grow(-0.25f, -0.1f, -0.25f);
		setPosition(x, y, z);
		return true;
	}
}
