/*
 * A lit dynamite block that falls like FallingTile and counts a timer down by one each tick. When
 * the timer reaches 0 it explodes with its power. A flash toggle fires on an interval that
 * shrinks with the timer, and at each toggle a surrounding sponge removes it without a blast.
 */
package unnamed;

import com.vallabex.game.level.tile.SpongeTile;
import com.vallabex.game.level.tile.Tile;

public class DynamiteEntity extends FallingTile {

	private int timer;
	private float power;
	private int ticks = 0;
	private boolean flashing = false;

	public DynamiteEntity(Level3 level, Tile tile, float x, float y, float z, int timer) {
		super(level, tile, x, y, z);
		// Starts with an upward kick of 0.3 and an explosion power of 5.
		velocityY = 0.3f;
		this.timer = timer;
		this.power = 5;
	}

	public DynamiteEntity(Level3 level) {
		super(level);
	}

	@Override
	public final void tick() {
		super.tick();
		timer--;
		ticks--;
		// The interval resets to timer / 10 and so shortens as the fuse burns: with timer 80, the
		// first reset gives 7 ticks, and below 10 it toggles every tick. The sponge is checked
		// only on these toggles.
		if (ticks <= 0) {
			ticks = timer / 10;
			flashing = !flashing;
			// a surrounding sponge removes the dynamite without exploding
			if (SpongeTile.hasSurroundingSponge(level, (int) x + 1, (int) y + 1, (int) z + 1)) {
				remove();
				return;
			}
		}
		if (timer <= 0) {
			// Removed before exploding; the blast is skipped when bit 0 of getHeadBlockFlags is
			// set.
			this.remove();
			int state = getHeadBlockFlags();
			if ((state & 1) == 0) {
				// The explosion uses block coordinates, one above entity coordinates on each axis.
				level.explode(x + 1, y + 1, z + 1, power);
			}
		}
	}

	@Override
	public final void writeData(CompoundTag tag) {
		super.writeData(tag);
		tag.putInt("tm", timer);
		tag.putInt("tk", ticks);
		tag.putFloat("fr", power);
		tag.putBoolean("fl", flashing);
	}

	@Override
	public final boolean readData(CompoundTag tag) {
		// Missing keys read as 0, which makes the entity explode on its next tick unless a sponge
		// surrounds it.
		super.readData(tag);
		timer = tag.getInt("tm", 0);
		ticks = tag.getInt("tk", 0);
		power = tag.getFloat("fr", 0.0F);
		flashing = tag.getBoolean("fl", false);
		return true;
	}
}
