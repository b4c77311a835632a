/*
 * A block level held as a flat byte array of tile ids, with a light depth for each column, an
 * entity list and a queue of fluid positions, all using the index x + width * (z + length * y).
 * The generating constructor sizes the arrays, runs the chosen generator, computes light depths
 * and caps the random tick speed. tick() ticks every entity, then a number of random tiles scaled
 * to the level area, then up to 8192 queued fluid updates. setTile keeps the column light depth
 * current, and setTileAndUpdate also notifies neighbours and calls the old and new tiles' remove
 * and place hooks.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Random;

public class Level3
{
  /**
   * nextId returns the value before incrementing it, so the first id handed out is 1.
   */
  protected int idCounter = 1;
  /**
   * Random ticks per tick are speed * (width * length * 64) >> 13. For example, 256x256 at 50
   * gives 209715200 >> 13 = 25600.
   */
  public int randomTickSpeed = 50;
  /**
   * Transient fields are skipped by Java serialization.
   */
  public transient ArrayList<Object> tileEntities = new ArrayList();
  public ArrayList<PhysicsEntity> entities = new ArrayList();
  public short width;
  public short length;
  public short height;
  /**
   * Layers run along y, so with width 4 and length 3 the position (1, 2, 1) sits at 1 + 4 * (1 + 3
   * * 2) = 29.
   */
  public byte[] blocks;
  /**
   * Holds one entry per column: the y just below the highest light-blocking tile, or -1 if there
   * is none.
   */
  public short[] lightDepths;
  public long seed = new Random().nextLong();
  public Random random = new Random(this.seed);
  ArrayList<Integer> fluidQueue = new ArrayList(1024);
  public TaskScheduler scheduler;
  public boolean hasBounds = false;
  public Player player = null;
  public float spawnX;
  public float spawnY;
  public float spawnZ;
  public float spawnYaw;
  public float spawnPitch;
  public boolean spawnSet = false;
  /**
   * getCubes clears and refills this single list, so callers must finish with the returned list
   * before calling it again.
   */
  public transient ArrayList<AABB> collisionBoxes = new ArrayList(16);
  
  /**
   * A position is empty when its tile id is unregistered or its tile has no collision box; getTile
   * reads 0 outside the level.
   */
  public final boolean isEmptyAt(int x, int y, int z)
  {
    int tileId = getTile(x, y, z);
    if ((Tile.tiles[tileId] != null) && (Tile.tiles[tileId].getTileAABB(this, x, y, z) != null)) {
      return false;
    }
    return true;
  }
  
  public Level3() {}
  
  public Level3(GenProperties properties, LevelSource levelSource)
  {
    this.width = ((short)properties.width);
    this.height = ((short)properties.height);
    this.length = ((short)properties.length);
    this.hasBounds = properties.hasBounds.getValue();
    // A seed given in the properties replaces the random default and reseeds the generator.
    if (properties.seed != null)
    {
      this.seed = properties.seed;
      this.random = new Random(this.seed);
    }
    this.blocks = new byte[this.width * this.length * this.height];
    this.lightDepths = new short[this.width * this.length];
    
    // Generation must run before calcLightDepths, because light depths are read from the filled
    // blocks.
    properties.generator.getGenerator(this, levelSource, properties).generate();
    
    calcLightDepths();
    // Falls back to smaller tick speeds if the random tick count overflows
    if (this.randomTickSpeed * (this.width * this.length << 6) >> 13 < 0)
    {
      System.out.println("Inverted!");
      this.randomTickSpeed = 15;
    }
    if (this.randomTickSpeed * (this.width * this.length << 6) >> 13 < 0)
    {
      System.out.println("Still inverted!");
      this.randomTickSpeed = 1;
    }
  }
  
  public void tick()
  {
    // size() is read on every pass, so entities added during the loop are ticked in the same call.
    for (int i = 0; i < this.entities.size(); i++) {
      this.entities.get(i).tick();
    }
    for (int i = 0; i < this.randomTickSpeed * (this.width * this.length << 6) >> 13; i++)
    {
      int x = this.random.nextInt(this.width);
      int z = this.random.nextInt(this.length);
      int y;
      // When the level is taller than 64, about half the samples are forced below y = 64.
      if ((this.height > 64) && (this.random.nextInt(2) != 1)) {
        y = this.random.nextInt(64);
      } else {
        y = this.random.nextInt(this.height);
      }
      
      int tileId = getTile(x, y, z);
      if (Tile.canTick[tileId]) {
        Tile.tiles[tileId].tick(this, x, y, z);
      }
    }
    // This snapshot caps the work per call, so entries re-queued below are not revisited in the
    // same call.
    int remaining = Math.min(8192, this.fluidQueue.size());
    while (remaining > 0)
    {
      remaining--;
      int index = this.fluidQueue.remove(0).intValue();
      // Unpack the coordinates from the block index
      short y = (short)(index / this.length / this.width);
      short z = (short)(index / this.width - this.length * y);
      short x = (short)(index - this.width * (z + this.length * y));
      byte tileId = this.blocks[index];
      Tile tile;
      if ((tile = Tile.tiles[tileId]) != null) {
        // A tile not due this tick, because the tick count is not a multiple of its flow divider,
        // goes back to the end of the queue. Positions holding an unregistered tile are dropped.
        if (VallaBexServer.getTickCount() % tile.getFlowDivider() == 0L) {
          tile.flow(this, x, y, z);
          continue;
        }
        this.fluidQueue.add(Integer.valueOf(index));
      }
    }
  }
  
  public final void calcLightDepths() {
    if (this.lightDepths == null) {
      this.lightDepths = new short[this.width * this.length];
    }
    for (short z = 0; z < this.length; z = (short)(z + 1)) {
      for (short x = 0; x < this.width; x = (short)(x + 1)) {
        calcLightDepth(x, z);
      }
    }
  }
  
  public final void explode(float x, float y, float z, float radius)
  {
    for (float tx = x - radius; tx < x + radius; tx += 1.0F) {
      for (float ty = y + radius; ty > y - radius; ty -= 1.0F) {
        for (float tz = z - radius; tz < z + radius; tz += 1.0F)
        {
          // Power is the radius minus the distance from the centre, so it is positive only inside
          // the sphere.
          float power = (float)(radius - Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y) + (tz - z) * (tz - z)));
          Tile tile;
          // Tiles near the edge of the blast are only destroyed at random
          if ((power > 0.0F) && ((radius - power < radius / 1.2F) || (this.random.nextInt(Math.max(1, Math.min(3, (int)((radius - power) / 1.2F)))) == 0)) && ((tile = Tile.tiles[getTile((int)tx, (int)ty, (int)tz)]) != null) && (tile.canExplode()))
          {
            tile.onExplode(this, (int)tx, (int)ty, (int)tz, power);
            setTileAndUpdate((int)tx, (int)ty, (int)tz, 0);
          }
        }
      }
    }
    // scheduler must be set before any explosion, or this call fails.
    this.scheduler.addTask(new ExpiringTask(this.scheduler));
  }
  
  public final boolean growTree(int x, int y, int z)
  {
    if ((getTile(x, y, z) == Tile.grass.id) && (canSeeSky(x, y, z)))
    {
      // Heights run from 6 to 13 and are clamped so the top stays inside the level. If clamping
      // leaves fewer than 6, no tree grows.
      int treeHeight = this.random.nextInt(8) + 6;
      if (treeHeight + y + 1 >= this.height) {
        treeHeight = this.height - (y + 1);
      }
      if (treeHeight < 6) {
        return false;
      }
      boolean hasLeaves = true;
      // Scans offsets -2 to +1 on each axis. Any log aborts the tree, and a liquid type with both
      // bits 0 and 1 set suppresses leaves.
      for (int ty = y - 2; ty < y + 2; ty++) {
        for (int tz = z - 2; tz < z + 2; tz++) {
          for (int tx = x - 2; tx < x + 2; tx++)
          {
            if (getTile(tx, ty, tz) == Tile.log.id) {
              return false;
            }
            byte liquidType = getLiquidType(tx, ty, tz);
            if ((liquidType & 0x1) != 0) {
              if ((liquidType & 0x2) != 0) {
                hasLeaves = false;
              }
            }
          }
        }
      }
      setTile(x, y, z, Tile.dirt.id);
      // Example with height 8 at y = 10: trunkBase is 2, ty = 11 gives radius (8/7)*3 = 3, and the
      // top at ty = 17 gives (2/7)*3 = 0, so it gets no log, only a single leaf.
      int trunkBase = treeHeight / 4;
      for (int ty = y + 1; ty < y + 1 + treeHeight; ty++)
      {
        int radius = (int)((float)(y + treeHeight - 1 - ty + trunkBase) / (treeHeight - 1) * 3.0F);
        if (radius != 0) {
          setTileAndUpdate(x, ty, z, Tile.log.id);
        }
        // Leaves start only above y + trunkBase, so the lower trunk stays bare.
        if ((hasLeaves) && (ty > y + trunkBase)) {
          for (int tx = x - radius; tx <= x + radius; tx++) {
            for (int tz = z - radius; tz <= z + radius; tz++) {
              // Corners of each leaf layer are only filled at random
              if ((getTile(tx, ty, tz) == 0) && ((radius == 0) || ((tx != x - radius) && (tx != x + radius)) || ((tz != z - radius) && (tz != z + radius)) || (this.random.nextInt(4) != 0))) {
                setTile(tx, ty, tz, Tile.leaves.id);
              }
            }
          }
        }
      }
      return true;
    }
    return false;
  }
  
  public final void calcLightDepth(int x, int z)
  {
    for (short y = (short)(this.height - 1); y >= 0; y = (short)(y - 1)) {
      // Scans from the top down; the first non-air tile that blocks light sets the depth.
      if ((this.blocks[(x + this.width * (z + this.length * y))] != 0) && (Tile.tiles[this.blocks[(x + this.width * (z + this.length * y))]].blocksLight()))
      {
        this.lightDepths[(x + this.width * z)] = ((short)(y - 1));
        return;
      }
    }
    this.lightDepths[(x + this.width * z)] = -1;
  }
  
  public final boolean canSeeSky(int x, int y, int z)
  {
    if ((x >= this.width) || (z >= this.length) || (x < 0) || (z < 0)) {
      return true;
    }
    // With the top blocker at y = 10 the depth is 9, so y = 10 and above see the sky and y = 9
    // does not. Columns outside the level always see it.
    if (this.lightDepths[(x + this.width * z)] < y) {
      return true;
    }
    return false;
  }
  
  public final void clearTileEntities()
  {
    for (; !this.tileEntities.isEmpty(); this.tileEntities.remove(0)) {}
  }
  
  public final int getTile(int x, int y, int z)
  {
    // Out-of-range positions read as air (0).
    if ((x >= this.width) || (y >= this.height) || (z >= this.length) || (x < 0) || (y < 0) || (z < 0)) {
      return 0;
    }
    return this.blocks[(x + this.width * (z + this.length * y))];
  }
  
  public boolean setTile(int x, int y, int z, int tileId)
  {
    if ((x >= this.width) || (y >= this.height) || (z >= this.length) || (x < 0) || (y < 0) || (z < 0)) {
      return false;
    }
    // Returns true only when the stored id actually changes, and only then recalculates the column
    // light depth.
    if (this.blocks[(x + this.width * (z + this.length * y))] != (byte)tileId)
    {
      this.blocks[(x + this.width * (z + this.length * y))] = ((byte)tileId);
      
      calcLightDepth(x, z);
      for (Object tileEntity : this.tileEntities) {}
      return true;
    }
    return false;
  }
  
  public boolean setTileAndUpdate(int x, int y, int z, int tileId)
  {
    // The old id is read before the write so its onRemove hook can still be called.
    int oldTileId = getTile(x, y, z);
    if (setTile(x, y, z, tileId))
    {
      notifyNeighbours(x, y, z, tileId);
      if (oldTileId != 0) {
        Tile.tiles[oldTileId].onRemove(this, x, y, z);
      }
      if (tileId != 0) {
        Tile.tiles[tileId].onPlace(this, x, y, z);
      }
      return true;
    }
    return false;
  }
  
  public final ArrayList<AABB> getCubes(AABB box, int grow)
  {
    if (grow != 0) {
      box = box.grow(grow);
    }
    this.collisionBoxes.clear();
    // Block bounds are truncated with (int), so boxes crossing a negative boundary start at the
    // next cell toward zero.
    for (int y = (int)box.y0; y < box.y1; y++) {
      for (int x = (int)box.x0; x < box.x1; x++) {
        for (int z = (int)box.z0; z < box.z1; z++)
        {
          // Outside a bounded level every position is solid
          if ((this.hasBounds) && ((x < 0) || (x > this.width - 1) || (y < 0) || (z < 0) || (z > this.length - 1)))
          {
            // Adds a unit box placed one cell lower on each axis than the checked position.
            this.collisionBoxes.add(new AABB(x - 1, y - 1, z - 1, x, y, z));
          }
          else
          {
            int tileId;
            AABB tileBox;
            if (((tileId = getTile(x, y, z)) != 0) && (Tile.tiles[tileId] != null) && ((tileBox = Tile.tiles[tileId].getTileAABB(this, x, y, z)) != null)) {
              this.collisionBoxes.add(tileBox);
            }
          }
        }
      }
    }
    return this.collisionBoxes;
  }
  
  public final void removeInvalidTiles() {
    for (int y = 0; y < this.height; y++) {
      for (int z = 0; z < this.length; z++) {
        for (int x = 0; x < this.width; x++) {
          // Ids with no registered tile are reset to air.
          if ((this.blocks[(x + this.width * (z + this.length * y))] != 0) && (Tile.tiles[this.blocks[(x + this.width * (z + this.length * y))]] == null)) {
            this.blocks[(x + this.width * (z + this.length * y))] = 0;
          }
        }
      }
    }
  }
  
  public final boolean isOpaqueAt(int x, int y, int z)
  {
    int tileId;
    if (((tileId = getTile(x, y, z)) != 0) && (Tile.tiles[tileId].isOpaque())) {
      return true;
    }
    return false;
  }
  
  public final boolean isSolidAt(int x, int y, int z)
  {
    int tileId;
    if (((tileId = getTile(x, y, z)) != 0) && (Tile.tiles[tileId].getTileAABB(this, x, y, z) != null)) {
      return true;
    }
    return false;
  }
  
  public final void notifyNeighbours(int x, int y, int z, int tileId)
  {
    int neighbourId;
    // Out-of-range neighbours read as 0 and are skipped, so edge tiles notify fewer than six
    // neighbours.
    if ((neighbourId = getTile(x + 1, y, z)) != 0) {
      Tile.tiles[neighbourId].onNeighbourNotify(this, x + 1, y, z, x, y, z, tileId);
    }
    if ((neighbourId = getTile(x - 1, y, z)) != 0) {
      Tile.tiles[neighbourId].onNeighbourNotify(this, x - 1, y, z, x, y, z, tileId);
    }
    if ((neighbourId = getTile(x, y + 1, z)) != 0) {
      Tile.tiles[neighbourId].onNeighbourNotify(this, x, y + 1, z, x, y, z, tileId);
    }
    if ((neighbourId = getTile(x, y - 1, z)) != 0) {
      Tile.tiles[neighbourId].onNeighbourNotify(this, x, y - 1, z, x, y, z, tileId);
    }
    if ((neighbourId = getTile(x, y, z + 1)) != 0) {
      Tile.tiles[neighbourId].onNeighbourNotify(this, x, y, z + 1, x, y, z, tileId);
    }
    if ((neighbourId = getTile(x, y, z - 1)) != 0) {
      Tile.tiles[neighbourId].onNeighbourNotify(this, x, y, z - 1, x, y, z, tileId);
    }
  }
  
  public final byte getLiquidType(int x, int y, int z) {
    int tileId;
    if ((tileId = getTile(x, y, z)) == 0) {
      return 0;
    }
    return Tile.tiles[tileId].liquidType;
  }
  
  public boolean setFluidTile(int x, int y, int z, int tileId)
  {
    if ((x >= this.width) || (y >= this.height) || (z >= this.length) || (x < 0) || (y < 0) || (z < 0)) {
      return false;
    }
    setTileAndUpdate(x, y, z, tileId);
    // Returns false when the position was queued and true when the queue already held 8192
    // entries, in which case the tile is set but not queued.
    if (this.fluidQueue.size() < 8192)
    {
      this.fluidQueue.add(Integer.valueOf(x + this.width * (z + this.length * y)));
      return false;
    }
    return true;
  }
  
  public final void queueFluidUpdate(int x, int y, int z)
  {
    // Unlike setFluidTile, this has no bounds check and no queue cap.
    this.fluidQueue.add(Integer.valueOf(x + this.width * (z + this.length * y)));
  }
  
  public final boolean isMechanicalAt(float x, float y, float z)
  {
    // The float cast truncates toward zero, so x = -0.5 reads column 0.
    int tileId = getTile((int)x, (int)y, (int)z);
    if ((Tile.tiles[tileId] != null) && (Tile.tiles[tileId].isMechanical())) {
      return true;
    }
    return false;
  }
  
  /**
   * synchronized, so concurrent callers never receive the same id.
   */
  public final synchronized int nextId()
  {
    return this.idCounter++;
  }
  
  /**
   * A linear search that returns the first match, or null.
   */
  public final PhysicsEntity getEntity(int entityId) {
    for (int i = 0; i < this.entities.size(); i++) {
      if (this.entities.get(i).entityId == entityId) {
        return this.entities.get(i);
      }
    }
    return null;
  }
  
  public boolean addEntity(PhysicsEntity entity) {
    return this.entities.add(entity);
  }
  
  public boolean removeEntity(PhysicsEntity entity) {
    return this.entities.remove(entity);
  }
}
