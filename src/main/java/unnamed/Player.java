/*
 * A player entity placed at a random spawn point, with a 1.8-high hitbox and a hotbar built from
 * the first nine BlockPalette tools; construction also stores it as the level's player.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

public class Player extends PhysicsEntity {

	// player inventory
	public Tool[] inventory = new Tool[72];
	public Tool[] hotbar = new Tool[9];
	public int selectedSlot = 0;

	public Player(Level3 level) {
		super(level);
		new ByteTag((byte) 0);
		// respawn runs before bounds are rebuilt, so the taller box is created at the spawn
		// position.
		super.respawn();
		height = 1.8f;
		bounds = new AABB(x, y, z, x + width, y + height, z + depth);
		inventory = null;
		Tool[] hotbar = new Tool[9];
		for (int i = 0; i < 9; i++) {
			// Each slot holds the result of copy() on the shared palette entry.
			hotbar[i] = BlockPalette.items.get(i).copy();
		}
		this.hotbar = hotbar;
		level.player = this;
	}

	@Override
	public final void respawn() {
		super.respawn();
	}
}
