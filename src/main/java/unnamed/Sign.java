/*
 * A falling sign entity that shows one of a fixed set of five-line texts, picked at random by the
 * public constructor. Each tick it applies drag, gravity and a push along its pitch, then moves.
 * It removes itself once it falls below y = -512, or when it is surrounded by sponge, which is
 * checked every eighth server tick. writeData stores the lines as a list of string tags under
 * "text", and readData rebuilds a five-slot array from that list.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.tile.SpongeTile;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Random;

public class Sign
  extends PhysicsEntity
{
  /**
   * Each entry holds exactly five lines, the first and last being decorative borders.
   */
  private static String[][] signTexts = { { "~@~@~@~@~@~@~", "This is a sign!", "(From God!?!?!)", "", "~@~@~@~@~@~@~" }, { "=~=~=~=~=~=~=", "Hello world!", "...You cruel bastard", "I'm onto you", "=~=~=~=~=~=~=" }, { "=~=~=~=~=~=~=", "Oh what", "Where'd this", "come from!", "=~=~=~=~=~=~=" }, { "~@~@~@~@~@~@~", "You pressed", "wait what the fuck-", "didn't you?", "~@~@~@~@~@~@~" } };
  private float speed;
  private String[] lines;
  
  public Sign(Level3 level)
  {
    this(level, signTexts[new Random().nextInt(signTexts.length)]);
  }
  
  private Sign(Level3 level, String[] lines)
  {
    super(level);
    this.height = 1.8F;
    this.depth = 0.2F;
    this.width = 0.2F;
    this.bounds = new AABB(this.x, this.y, this.z, this.x + this.width, this.y + this.height, this.z + this.depth);
    // Whole degrees from 0 to 359, which set the horizontal direction of the speed push below.
    this.pitch = this.random.nextInt(360);
    this.lines = lines;
  }
  
  @Override
  public final void remove()
  {
    super.remove();
  }
  
  @Override
  public final void tick()
  {
    super.tick();
    // The sponge test runs only when the server tick count is a multiple of 8, which limits how
    // often the neighbourhood is scanned.
    if ((this.y < -512.0F) || ((VallaBexServer.getTickCount() % 8L == 0L) && (SpongeTile.hasSurroundingSponge(this.level, (int)this.x, (int)this.y, (int)this.z))))
    {
      // There is no return after removal, so the rest of this tick still runs.
      super.remove();
    }
    if (this.onGround)
    {
      this.velocityY = 0.0F;
      this.velocityZ = 0.0F;
      this.velocityX = 0.0F;
    }
    else
    {
      // Horizontal drag while airborne: a velocityX of 1.2 becomes 1.0 after one tick.
      this.velocityX = ((float)(this.velocityX / 1.2D));
      this.velocityZ = ((float)(this.velocityZ / 1.2D));
    }
    // Gravity of 0.08 per tick, clamped so the fall speed never exceeds 1.5.
    this.velocityY -= 0.08F;
    if (this.velocityY < -1.5F) {
      this.velocityY = -1.5F;
    }
    // Speed decays to a tenth each tick, and to an eightieth while on the ground.
    this.speed *= 0.1F;
    if (this.onGround) {
      this.speed /= 8.0F;
    }
    // Adds the push along the pitch direction, using sin for X and negative cos for Z.
    this.velocityX += TrigLookup.sin(-this.pitch) * this.speed;
    this.velocityZ += -TrigLookup.cos(-this.pitch) * this.speed;
    move(this.velocityX, this.velocityY, this.velocityZ);
  }
  
  @Override
  public final void writeData(CompoundTag tag)
  {
    super.writeData(tag);
    ListTag listTag = new ListTag();
    String[] signLines;
    int count = (signLines = this.lines).length;
    for (int i = 0; i < count; i++)
    {
      String line = signLines[i];
      listTag.add(new StringTag(line));
    }
    tag.put("text", listTag);
  }
  
  @Override
  public final boolean readData(CompoundTag tag)
  {
    super.readData(tag);
    Tag textTag;
    // Reads the compound's backing map directly. Anything under "text" that is not a ListTag gives
    // null, which keeps the lines chosen at construction.
    ListTag listTag = ((textTag = tag.value.get("text")) != null) && (textTag instanceof ListTag) ? (ListTag)textTag : null;
    // Lines are replaced only when the list is non-empty and its first element holds a String.
    if ((listTag != null) && (listTag.size() > 0) && ((((Tag)((ArrayList)listTag.value).get(0)).value instanceof String)))
    {
      // There are always five slots. A shorter list leaves the trailing slots null, and entries
      // past the fifth are ignored.
      this.lines = new String[5];
      Object[] lineSlots = this.lines;
      for (int i = 0; (i < lineSlots.length) && (i < ((ArrayList)listTag.value).size()); i++) {
        lineSlots[i] = ((Tag)((ArrayList)listTag.value).get(i)).value;
      }
    }
    return true;
  }
}
