/*
 * Base for server-side entities with a box hitbox that move through a Level3. Subclasses override
 * tick to adjust velocityX/Y/Z and then call move. move advances the entity in small steps,
 * resolves each axis against nearby tile boxes and may lift it onto a low ledge. It reports
 * contacts to the touched tile through entityHit and broadcasts the new position. Position fields
 * and bounds must always change together, which is why all moves go through setPosition or
 * placeAt; a subclass that changes width, height or depth must rebuild bounds itself.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Random;

public abstract class PhysicsEntity {

	/**
	 * The unique entity ID.
	 */
	public int entityId;

	/**
	 * The x coordinate of the entity.
	 */
	public float x;

	/**
	 * The y coordinate of the entity.
	 */
	public float y;

	/**
	 * The z coordinate of the entity.
	 */
	public float z;

	/**
	 * The x velocity of the entity.
	 */
	public float velocityX;

	/**
	 * The y velocity of the entity.
	 */
	public float velocityY;

	/**
	 * The z velocity of the entity.
	 */
	public float velocityZ;

	/**
	 * The yaw rotation of the entity.
	 */
	public float yaw;

	/**
	 * The pitch rotation of the entity.
	 */
	public float pitch;

	/**
	 * The instance of a level that contains this entity.
	 */
	public Level3 level;

	/**
	 * The collision bounds of the entity.
	 */
	public AABB bounds;

	/**
	 * The height of the hitbox of the entity.
	 */
	public float height;

	/**
	 * The width of the hitbox of the entity.
	 */
	public float width;

	/**
	 * The depth of the hitbox of the entity.
	 */
	public float depth;

	/**
	 * Is the entity on the ground.
	 */
	public boolean onGround = false;

	/**
	 * Shared with subclasses for spawn points and random behaviour.
	 */
	Random random = new Random();

	/**
	 * Creates a new physical entity.
	 * 
	 * @param level
	 *            The instance of a level that will contain this entity.
	 */
	public PhysicsEntity(Level3 level) {
		this.level = level;
		// Every instance takes an id from the level, including ones about to be filled by
		// readData.
		entityId = level.nextId();
		height = 1;
		width = 0.6f;
		depth = 0.6f;
		// x, y and z are still 0 here, so the box starts at the origin sized 0.6 by 1 by 0.6;
		// Wanderer and Player rebuild it after raising height.
		bounds = new AABB(x, y, z, x + width, y + height, z + depth);
	}

	public final byte getHeadBlockFlags() {
		// Probes the cell one block above the feet first; only bit 0 of the result is tested, and
		// if it is clear the probe moves above the head.
		byte result = level.getLiquidType((int) Math.ceil(x + 0.6F), (int) Math.floor(y + 1), (int) Math.ceil(z + 0.6F));
		if ((result & 1) == 0) {
			// probe above the head instead, a little lower if that block is solid
			float extra = 0.1f;
			int x1 = (int) Math.ceil(x + 0.6F);
			int y1 = (int) Math.floor(y + height + 2);
			int z1 = (int) Math.ceil(z + 0.6F);
			// A collision box two blocks above the head picks the read height floor(y + height +
			// 1); otherwise floor(y + height + 1.1) is read, which differs only when the fraction
			// of y + height is 0.9 or more.
			int tile = level.getTile(x1, y1, z1);
			if (Tile.tiles[tile] != null) {
				if (Tile.tiles[tile].getTileAABB(level, x1, y1, z1) != null) {
					extra = 0.0f;
				}
			}
			result = level.getLiquidType(x1, (int) Math.floor(y + height + 1 + extra), z1);
		}
		return result;
	}

	private void placeAt(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		bounds.moveTo(x, y, z);
	}

	/**
	 * Sets the position of the entity in the world.
	 * 
	 * @param x
	 *            The x coordinate of the entity.
	 * @param y
	 *            The y coordinate of the entity.
	 * @param z
	 *            The z coordinate of the entity.
	 */
	public final void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		bounds.moveTo(x, y, z);
	}

	/**
	 * Moves the entity in small steps, colliding with nearby blocks.
	 * 
	 * @param dx
	 *            x move amount.
	 * @param dy
	 *            y move amount.
	 * @param dz
	 *            z move amount.
	 */
	public final void move(float dx, float dy, float dz) {
		// Taken from the raw arguments before scaling; true only when dy and dx or dz are non-zero,
		// and later decides, with vertical velocity, whether even ticks broadcast.
		final boolean diagonal = ((dx != 0 || dz != 0) && dy != 0);
		float yFlat = Float.NaN;
		float prevDx = dx;
		float prevDy = dy;
		float prevDz = dz;
		// Splits the move into 4 steps per started block of the largest component. Example: dx =
		// 2.3, dy = -0.1, dz = 0 gives ceil(2.3) * 4 = 12 steps of about 0.19 in x. With all three
		// at zero, stepFactor is 0, the divisions give NaN, the loop never runs and the entity
		// stays put with zero velocity.
		float stepFactor = (float) Math.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)))) * 4.0F;
		dx /= stepFactor;
		dy /= stepFactor;
		dz /= stepFactor;
		// Velocity is rebuilt below as the sum of the per-step distances actually applied, so a
		// blocked axis normally ends at 0; this is how FallingTile and Wanderer lose speed on
		// impact.
		this.velocityZ = 0.0F;
		velocityY = 0.0F;
		velocityX = 0.0F;
		// Set once a tile's entityHit leaves a non-zero velocity on a blocked axis, so later boxes
		// in the same move do not zero it again.
		boolean keepVelocityX = false;
		boolean keepVelocityY = false;
		boolean keepVelocityZ = false;
		byte lFlags = 0;
		onGround = false;
		byte flags = 0;
		for (int step = 0; step < stepFactor; step++) {
			// Boxes are gathered again every step because the entity has moved since the last one.
			ArrayList<AABB> boxes = level.getCubes(bounds, 2);// collect AABBs
			for (int i = 0; i < boxes.size(); i++) {
				AABB box;
				if ((box = boxes.get(i)) == null) continue;
				// The tile passed to entityHit is found at the ceiled first corner of the box.
				Tile tile = Tile.tiles[level.getTile((int) Math.ceil(box.x1), (int) Math.ceil(box.y1), (int) Math.ceil(box.z1))];
				flags = 0;
				// Each axis is tried by moving bounds to a trial position; bounds stays at the
				// last trial until placeAt at the end of the step restores it.
				bounds.moveTo(x, y + dy, z);
				if (box.collides(bounds)) {
					// Moving down or not at all counts as landing: y snaps to the box's y1 plus
					// 0.005 and bit 1 is set. Moving up sets bit 2 instead, and either way
					// vertical motion stops for the rest of the step.
					if (prevDy <= 0.0F) {
						onGround = true;
						y = box.y1 + 0.005F;
						flags = (byte) (flags | 1);
					} else {
						yFlat = Float.NaN;
						flags = (byte) (flags | 2);
					}
					velocityY = 0.0F;
					dy = 0.0F;
				}
				bounds.moveTo(x + dx, y, z);
				if (box.collides(bounds)) {
					yFlat = Float.NaN;
					// A horizontal hit on a box whose y1 is within half a block of y while falling
					// records yFlat as a step-up target instead of stopping; lFlags marks the axis
					// (12 for x, 48 for z). Otherwise x stops and flag 4 or 8 records the
					// direction.
					if (Math.abs(box.y1 - y) < 0.5F && prevDy < 0.0F) {
						yFlat = box.y1 + 0.005F;
						lFlags = (byte) (lFlags | 12);
					} else if (prevDx <= 0.0F) {
						flags = (byte) (flags | 4);
						dx = 0.0F;
						velocityX = 0.0F;
					} else {
						flags = (byte) (flags | 8);
						dx = 0.0F;
						velocityX = 0.0F;
					}
				}
				bounds.moveTo(x, y, z + dz);
				if (box.collides(bounds)) {
					yFlat = Float.NaN;
					if (Math.abs(box.y1 - y) < 0.5F && prevDy < 0.0F) {
						yFlat = box.y1 + 0.005F;
						lFlags = (byte) (lFlags | 48);
					} else if (prevDz <= 0.0F) {
						flags = 16;
						dz = 0.0F;
						this.velocityZ = 0.0F;
					} else {
						flags = 32;
						dz = 0.0F;
						this.velocityZ = 0.0F;
					}
				}
				// The combined x and z trial catches corners that neither single-axis trial
				// touched; without a step-up it stops both axes.
				bounds.moveTo(x + dx, y, z + dz);// intersect x & z
				if (box.collides(bounds)) {
					yFlat = Float.NaN;
					if (Math.abs(box.y1 - y) < 0.5F && prevDy < 0.0F) {
						yFlat = box.y1 + 0.005F;
						lFlags = (byte) (lFlags | 48);
					} else {
						if (prevDz <= 0.0F) {
							flags = 16;
							dz = 0.0F;
							this.velocityZ = 0.0F;
						} else {
							flags = 32;
							dz = 0.0F;
							this.velocityZ = 0.0F;
						}
						if (prevDx <= 0.0F) {
							flags = (byte) (flags | 4);
							dx = 0.0F;
							velocityX = 0.0F;
						} else {
							flags = (byte) (flags | 8);
							dx = 0.0F;
							velocityX = 0.0F;
						}
					}
				}
				// If the same box would still be hit at the step-up height, the step-up is dropped
				// and the axes marked in lFlags stop.
				if (!Float.isNaN(yFlat) && (box.collides(bounds.moveRet(x, yFlat, z)) || box.collides(bounds.moveRet(x + dx, yFlat, z)) || box.collides(bounds.moveRet(x, yFlat, z + dz)))) {
					yFlat = Float.NaN;
					if ((lFlags & 48) != 0) {
						dz = 0.0F;
						this.velocityZ = 0.0F;
					}
					if ((lFlags & 12) != 0) {
						dx = 0.0F;
						velocityX = 0.0F;
					}
				}
				if (dx == 0.0F && !keepVelocityX) {
					velocityX = 0.0F;
				}
				if (dy == 0.0F && !keepVelocityY) {
					velocityY = 0.0F;
				}
				if (dz == 0.0F && !keepVelocityZ) {
					this.velocityZ = 0.0F;
				}
				// Only boxes that set a contact bit in this pass are reported, and only when the
				// cell holds a registered tile.
				if (flags != 0 && tile != null) {
					tile.entityHit(level, (int) box.x1, (int) box.y1, (int) box.z1, this, flags);
					if (dx == 0.0F && this.velocityX != 0.0F) {
						keepVelocityX = true;
					}
					if (dy == 0.0F && this.velocityY != 0.0F) {
						keepVelocityY = true;
					}
					if (dz == 0.0F && this.velocityZ != 0.0F) {
						keepVelocityZ = true;
					}
				}
			}
			this.velocityX += dx;
			this.velocityY += dy;
			this.velocityZ += dz;
			placeAt(x + dx, y + dy, z + dz);
		}
		// The step-up is applied once, after all steps, and only ever raises y.
		if (!Float.isNaN(yFlat) && y < yFlat) {
			placeAt(x, yFlat, z);
		}
		boolean positionChange = diagonal | (this.velocityY != 0.0F);
		// && binds tighter than ||, so the position is sent on every 30th tick regardless,
		// otherwise only on even ticks while diagonal is set or vertical velocity is non-zero.
		// Tick 60 always sends, 61 never, 62 only when moving.
		if (VallaBexServer.getTickCount() % 30 == 0 || positionChange && VallaBexServer.getTickCount() % 2 == 0) {
			VallaBexServer.relayToLevel(new Packet6EntityPosition(entityId, x, y, z, yaw, pitch), null, level);
		}
	}

	/**
	 * Respawns the entity.
	 */
	public void respawn() {
		// Picks x in 0..width-2 and z in 0..length-2, 32 above the level height; Random.nextInt
		// throws unless width and length are at least 2.
		this.placeAt(random.nextInt(level.width - 1), level.height + 32, random.nextInt(level.length - 1));
	}

	/**
	 * Ticks this entity.
	 */
	public void tick() {
	}

	public void remove() {
		level.removeEntity(this);
	}

	/**
	 * By default stores nothing; subclasses override this and readData to persist their own state.
	 */
	public void writeData(CompoundTag tag) {
	}

	public boolean readData(CompoundTag tag) {
		return true;
	}
}
