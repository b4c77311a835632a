/*
 * A small grenade entity that counts down a fuse and blows up when the fuse runs out or when its
 * live velocity no longer matches the velocity saved with it. Each tick checks both triggers and
 * otherwise moves by the current velocity. detonate asks the level for a radius-3 explosion and
 * always removes the entity. readData restores the fuse and saved velocity and copies the saved
 * velocity into the live one, so a loaded grenade starts out matching.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

public class Grenade
  extends PhysicsEntity
{
  /**
   * Drops by one per tick, giving 300 ticks before the fuse trigger fires unless the velocity
   * trigger fires first.
   */
  private int fuseTicks = 300;
  /**
   * Compared with the live velocity every tick; only readData assigns these, so a freshly built
   * grenade has all three at 0.
   */
  private float savedXVelocity;
  private float savedYVelocity;
  private float savedZVelocity;
  
  public Grenade(Level3 level)
  {
    super(level);
    this.depth = 0.25F;
    this.height = 0.25F;
    this.width = 0.25F;
    // The box spans 0 to 0.25 from the origin rather than from the entity position.
    this.bounds = new AABB(0.0F, 0.0F, 0.0F, 0.25F, 0.25F, 0.25F);
  }
  
  @Override
  public final void tick()
  {
    super.tick();
    // The decrement runs before the checks, so a restored fuse of 1 detonates on the next tick.
    this.fuseTicks -= 1;
    // Goes off as soon as the velocity no longer matches the saved one
    if ((this.savedXVelocity != this.velocityX) || (this.savedYVelocity != this.velocityY) || (this.savedZVelocity != this.velocityZ))
    {
      detonate();
      return;
    }
    if (this.fuseTicks <= 0)
    {
      detonate();
      return;
    }
    // Reached only when neither trigger fired.
    move(this.velocityX, this.velocityY, this.velocityZ);
  }
  
  private void detonate()
  {
    // The blast happens only while bit 0 of the head block flags is clear. Its centre is offset by
    // +1 on each axis from the entity position.
    if ((getHeadBlockFlags() & 0x1) == 0) {
      this.level.explode(this.x + 1.0F, this.y + 1.0F, this.z + 1.0F, 3.0F);
    }
    remove();
  }
  
  @Override
  public final void writeData(CompoundTag tag)
  {
    tag.putInt("to", this.fuseTicks);
    tag.putFloat("xdr", this.savedXVelocity);
    tag.putFloat("ydr", this.savedYVelocity);
    tag.putFloat("zdr", this.savedZVelocity);
  }
  
  @Override
  public final boolean readData(CompoundTag tag)
  {
    this.fuseTicks = tag.getInt("to", Integer.valueOf(0));
    this.savedXVelocity = tag.getFloat("xdr", Float.valueOf(0.0F));
    this.savedYVelocity = tag.getFloat("ydr", Float.valueOf(0.0F));
    this.savedZVelocity = tag.getFloat("zdr", Float.valueOf(0.0F));
    // Copying the saved values into the live velocity keeps the velocity trigger from firing on
    // the first tick after loading.
    this.velocityX = this.savedXVelocity;
    this.velocityY = this.savedYVelocity;
    this.velocityZ = this.savedZVelocity;
    setPosition(this.x, this.y, this.z);
    return true;
  }
}
