/*
 * Wanders at random: pitch serves as the heading and drifts by a turn rate that changes a little
 * each tick. The entity walks along that heading and sometimes jumps, with far less push in the
 * air.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

public class Wanderer extends PhysicsEntity {

	private float turnRate;

	public Wanderer(Level3 level) {
		super(level);
		height = 1.8f;
		bounds = new AABB(x, y, z, x + width, y + height, z + depth);
		pitch = random.nextInt(360);
	}

	@Override
	public final void tick() {
		super.tick();
		if (y < -512) {
			super.remove();
		}
		if (onGround) {
			velocityY = velocityZ = velocityX = 0;
		} else {
			// Airborne horizontal speed is divided by 1.2 each tick; on the ground all velocity is
			// dropped and rebuilt from the heading below.
			velocityX /= 1.2;
			velocityZ /= 1.2;
		}
		velocityY -= 0.04f * 2;
		if (velocityY < -1.5f) {
			velocityY = -1.5f;
		}
		float speed = 1;
		speed *= 0.35F;
		// About one tick in ten.
		if (random.nextInt(10) == 0) {
			if (onGround) {
				velocityY += 0.5F;// jump
			}
		}
		// Changes by a random amount in [-1, 1] per tick, then is clamped to [-10, 10].
		turnRate += (random.nextInt(101) - 50) / 50.0F;
		turnRate = Math.min(10, Math.max(-10, turnRate));
		pitch += turnRate;
		if (!onGround) {
			// Ground push is 0.35 per tick; in the air it is 0.35 * 0.125, about 0.044.
			speed *= 0.125F;// airborne
		}
		velocityX += TrigLookup.sin(pitch) * speed;
		velocityZ += -TrigLookup.cos(pitch) * speed;
		move(velocityX, velocityY, velocityZ);
	}
}
