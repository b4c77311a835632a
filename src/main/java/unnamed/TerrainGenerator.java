/*
 * Builds and decorates a level's block array in place for subclasses that supply generate(): it
 * carves caves, seeds veins of a given tile into stone, lays sand and gravel near the water line,
 * plants trees and flowers from noise maps, and fills air at and below waterLevel with still water
 * or lava. Every step writes straight into level.blocks, indexed x + width * (z + length * y), and
 * draws from the shared level.random. The order in which a subclass calls these steps therefore
 * changes the result. Each long step reports progress from 0 to 100 through progressListener.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.LiquidTile;
import com.vallabex.game.level.tile.Tile;

/**
 * Subclasses implement generate() and chain the protected helpers; waterLevel and height are
 * protected and mutable, so a subclass can change them before those helpers run.
 */
public abstract class TerrainGenerator
{
   /**
    * Supplies the block array, the dimensions, the random source and tile access that every helper
    * uses.
    */
   protected final Level3 level;
   /**
    * Top layer for water and lava sources and for sand and gravel placement; the fill passes cover
    * layers from waterLevel down to 1.
    */
   protected int waterLevel = 32;
   /**
    * Used only to pick start heights for caves and veins, separate from level.height.
    */
   protected int height = 64;
   protected final LevelSource progressListener;
   protected final GenProperties properties;

   /**
    * Only stores references; nothing is generated until generate() is called.
    */
   public TerrainGenerator(final Level3 level, final LevelSource progressListener, final GenProperties properties)
   {
      this.level = level;
      this.waterLevel = 32;
      this.progressListener = progressListener;
      this.properties = properties;
   }

   public abstract void generate();

   /**
    * An empty array returns Short.MAX_VALUE because the loop never runs; findMax likewise returns
    * Short.MIN_VALUE.
    */
   public static short findMin(final short[] array)
   {
      short min = Short.MAX_VALUE;
      for (final short b : array)
      {
         if (b < min)
         {
            min = b;
         }
      }
      return min;
   }

   public static short findMax(final short[] array)
   {
      short max = Short.MIN_VALUE;
      for (final short b : array)
      {
         if (b > max)
         {
            max = b;
         }
      }
      return max;
   }

   /**
    * heightmap holds each column's surface y, and map is a noise map indexed x + width * z. Trees
    * are placed first (progress 0 to 50), then flowers from a new noise map (50 to 100).
    */
   protected final void placeTreesAndFlowers(final short[] heightmap, final short[] map)
   {
      // Depth of the lowest noise value, computed as an int so that negating Short.MIN_VALUE gives
      // 32768 without wrapping.
      final int treeNoiseDepth = -findMin(map);
      for (int z = 0; z < this.level.length; ++z)
      {
         for (int x = 0; x < this.level.width; ++x)
         {
            this.progressListener.setProgress((int) ((x + this.level.width * z) / (float) (this.level.width * this.level.length) * 50.0f));
            if (map[x + this.level.width * z] < -16)
            {
               final short surfaceY = heightmap[x + this.level.width * z];
               // The chance is 1 in max(16, treeNoiseDepth - |v| - 16). With a minimum of -100
               // and v = -60 the bound is 100 - 60 - 16 = 24, so deeper values get more trees. The
               // floor of 16 also keeps nextInt's argument positive when the formula drops to zero
               // or below.
               if (this.level.random.nextInt(Math.max(16, treeNoiseDepth - Math.abs(map[x + this.level.width * z]) - 16)) == 0)
               {
                  // growTree receives the surface height itself, not the tile above it.
                  this.level.growTree(x, surfaceY, z);
               }
            }
         }
      }
      // A six-octave noise map decides flower patches. Values below -8 give roses or plants,
      // values above 8 give dandelions, and values from -8 to 8 give nothing.
      final short[] flowerMap = this.createNoiseMap(6);
      final int flowerNoiseDepth = -findMin(flowerMap);
      for (int z2 = 0; z2 < this.level.length; ++z2)
      {
         for (int x2 = 0; x2 < this.level.width; ++x2)
         {
            this.progressListener.setProgress(50 + (int) ((x2 + this.level.width * z2) / (float) (this.level.width * this.level.length) * 50.0f));
            if (flowerMap[x2 + this.level.width * z2] < -8)
            {
               // Flowers go one tile above the surface, and only onto grass with air in that tile.
               final int y = heightmap[x2 + this.level.width * z2] + 1;
               if (y > 0 && y < this.level.height - 1)
               {
                  // The rose chance is 1 in max(16, ...). When that roll fails, the plant branch
                  // rerolls with a floor of 32, so the same column may get a plant instead.
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * (y - 1))] == Tile.grass.id
                     && this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y)] == 0
                     && this.level.random.nextInt(Math.max(16, flowerNoiseDepth - Math.abs(flowerMap[x2 + this.level.width * z2]) - 8)) == 0)
                  {
                     this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y)] = (byte) Tile.rose.id;
                  }
                  else if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * (y - 1))] == Tile.grass.id && this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y)] == 0
                     && this.level.random.nextInt(Math.max(32, flowerNoiseDepth - Math.abs(flowerMap[x2 + this.level.width * z2]) - 8)) == 0)
                  {
                     this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y)] = (byte) Tile.plant.id;
                  }
               }
            }
            else if (flowerMap[x2 + this.level.width * z2] > 8)
            {
               final int y = heightmap[x2 + this.level.width * z2] + 1;
               // The +8 and the floor of 5 make dandelions denser than roses at the same distance
               // from zero. With flowerNoiseDepth 40 and a value of 20, the bound is 40 - 20 + 8 = 28.
               if (y > 0 && y < this.level.height && this.level.blocks[x2 + this.level.width * (z2 + this.level.length * (y - 1))] == Tile.grass.id
                  && this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y)] == 0
                  && this.level.random.nextInt(Math.max(5, flowerNoiseDepth - Math.abs(flowerMap[x2 + this.level.width * z2]) + 8)) == 0)
               {
                  this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y)] = (byte) Tile.dandelion.id;
               }
            }
         }
      }
   }

   /**
    * Reworks the surface tile of each column whose height is 0 to waterLevel, based on how far map
    * lies from the midpoint of its own range.
    */
   protected void placeSandAndGravel(final short[] heightmap, final short[] map)
   {
      // Midpoint of the noise range. For example, a minimum of -40 and a maximum of 60 give 10;
      // integer division truncates toward zero.
      final int avg = (findMax(map) + findMin(map)) / 2;
      for (int z = 0; z < this.level.length; ++z)
      {
         for (int x = 0; x < this.level.width; ++x)
         {
            this.progressListener.setProgress((int) ((x + this.level.width * z) / (float) (this.level.width * this.level.length) * 100.0f));
            final short y = heightmap[x + this.level.width * z];
            // The threshold is 30 for columns exactly at waterLevel and 15 for columns below it,
            // so underwater ground changes at smaller deviations.
            int threshold = 30;
            if (y >= 0 && y <= this.waterLevel)
            {
               if (y < this.waterLevel)
               {
                  threshold = 15;
               }
               // With avg 0 and threshold 15, -20 gives sand, or gravel when water lies above. A
               // value of 30 exceeds 27 and gives gravel. A value of -13 is below -12 but not below
               // -15, so it gives gravel from the last branch.
               if (y <= this.waterLevel && map[x + this.level.width * z] - avg < -threshold)
               {
                  // Water directly above the surface tile turns it to gravel; otherwise it becomes
                  // sand.
                  if (this.level.blocks[x + this.level.width * (z + this.level.length * (y + 1))] == Tile.stillwater.id
                     || this.level.blocks[x + this.level.width * (z + this.level.length * (y + 1))] == Tile.water.id)
                  {
                     this.level.blocks[x + this.level.width * (z + this.level.length * y)] = (byte) Tile.gravel.id;
                  }
                  else
                  {
                     this.level.blocks[x + this.level.width * (z + this.level.length * y)] = (byte) Tile.sand.id;
                  }
               }
               else if (y <= this.waterLevel && map[x + this.level.width * z] - avg > threshold * 1.8f)
               {
                  this.level.blocks[x + this.level.width * (z + this.level.length * y)] = (byte) Tile.gravel.id;
               }
               else if (y <= this.waterLevel && map[x + this.level.width * z] - avg < -threshold * 0.8f)
               {
                  this.level.blocks[x + this.level.width * (z + this.level.length * y)] = (byte) Tile.gravel.id;
               }
            }
         }
      }
   }

   /**
    * Fills air with still water in four phases, each taking a quarter of the progress range: the
    * edges of layer waterLevel, random sources, then four spreading passes. Prints the filled
    * count and the elapsed milliseconds.
    */
   public void floodFillWater()
   {
      this.progressListener.setProgress(0);
      final long startTime = System.nanoTime();
      int processed = 0;
      for (int i = 0; i < this.level.width; ++i)
      {
         this.progressListener.setProgress((int) (i / (float) this.level.width * 25.0f));
         // Covers the edges at z = 0 and z = length - 1 of layer waterLevel.
         if (this.level.blocks[i + this.level.width * (0 + this.level.length * this.waterLevel)] == 0)
         {
            this.level.blocks[i + this.level.width * (0 + this.level.length * this.waterLevel)] = (byte) Tile.stillwater.id;
            ++processed;
         }
         if (this.level.blocks[i + this.level.width * (this.level.length - 1 + this.level.length * this.waterLevel)] == 0)
         {
            this.level.blocks[i + this.level.width * (this.level.length - 1 + this.level.length * this.waterLevel)] = (byte) Tile.stillwater.id;
            ++processed;
         }
      }
      // Covers the edges at x = 0 and x = width - 1 of the same layer.
      for (int j = 0; j < this.level.length; ++j)
      {
         this.progressListener.setProgress((int) (j / (float) this.level.length * 25.0f) + 25);
         if (this.level.blocks[0 + this.level.width * (j + this.level.length * this.waterLevel)] == 0)
         {
            this.level.blocks[0 + this.level.width * (j + this.level.length * this.waterLevel)] = (byte) Tile.stillwater.id;
            ++processed;
         }
         if (this.level.blocks[this.level.width - 1 + this.level.width * (j + this.level.length * this.waterLevel)] == 0)
         {
            this.level.blocks[this.level.width - 1 + this.level.width * (j + this.level.length * this.waterLevel)] = (byte) Tile.stillwater.id;
            ++processed;
         }
      }
      // Places one random source per 40000 tiles of volume up to waterLevel, so 256 × 256 × 32 /
      // 40000 gives 52. When the count is 0 the body never runs, so the progress division by
      // numSources never happens.
      for (int numSources = this.level.width * this.level.length * this.waterLevel / 40000, k = 0; k < numSources; ++k)
      {
         this.progressListener.setProgress((int) (k / (float) numSources * 25.0f) + 50);
         final int x = this.level.random.nextInt(this.level.width);
         // nextInt(waterLevel + 1) gives y from 0 to waterLevel inclusive.
         final int y = this.level.random.nextInt(this.waterLevel + 1);
         final int z = this.level.random.nextInt(this.level.length);
         if (this.level.blocks[x + this.level.width * (z + this.level.length * y)] == 0)
         {
            ++processed;
            this.level.blocks[x + this.level.width * (z + this.level.length * y)] = (byte) Tile.stillwater.id;
         }
      }
      // Each pass walks the layers from the top down, so water placed in a layer can feed the one
      // below in the same pass. The four sweep orders per layer let a fill cross the whole layer
      // in any horizontal direction within one pass, and four passes let fills that need several
      // turns advance further.
      for (int l = 0; l < 4; ++l)
      {
         for (int y2 = this.waterLevel; y2 > 0; --y2)
         {
            // Progress depends only on l, so it stays the same for every layer within a pass.
            this.progressListener.setProgress((int) (l / 4.0f * 25.0f) + 75);
            for (int z2 = 0; z2 < this.level.length; ++z2)
            {
               for (int x2 = 0; x2 < this.level.width; ++x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     // Adds one per tile filled; spreadFluid returns 0 when it changes nothing.
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stillwater.id);
                  }
               }
               for (int x2 = this.level.width - 1; x2 >= 0; --x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stillwater.id);
                  }
               }
            }
            for (int z2 = this.level.length - 1; z2 >= 0; --z2)
            {
               for (int x2 = 0; x2 < this.level.width; ++x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stillwater.id);
                  }
               }
               for (int x2 = this.level.width - 1; x2 >= 0; --x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stillwater.id);
                  }
               }
            }
         }
      }
      final long endTime = System.nanoTime();
      System.out.println("Flood filled " + processed + " tiles in " + (endTime - startTime) / 1.0E6 + " ms");
   }

   /**
    * Runs the same source and spreading phases as floodFillWater, but with still lava and no edge
    * phase. Sources take progress 0 to 50 and spreading takes 50 to 100. The source count still
    * uses waterLevel as the height.
    */
   protected void floodFillLava()
   {
      final long startTime = System.nanoTime();
      int processed = 0;
      for (int numSources = this.level.width * this.level.length * this.waterLevel / 40000, k = 0; k < numSources; ++k)
      {
         this.progressListener.setProgress((int) (k / (float) numSources * 50.0f));
         final int x = this.level.random.nextInt(this.level.width);
         final int y = this.level.random.nextInt(this.waterLevel + 1);
         final int z = this.level.random.nextInt(this.level.length);
         if (this.level.blocks[x + this.level.width * (z + this.level.length * y)] == 0)
         {
            ++processed;
            this.level.blocks[x + this.level.width * (z + this.level.length * y)] = (byte) Tile.stilllava.id;
         }
      }
      // At this point processed counts only the placed sources; spreading adds to it afterwards.
      System.out.println(processed + " lava tiles");
      for (int l = 0; l < 4; ++l)
      {
         this.progressListener.setProgress((int) (l / 4.0f * 50.0f) + 50);
         for (int y2 = this.waterLevel; y2 > 0; --y2)
         {
            for (int z2 = 0; z2 < this.level.length; ++z2)
            {
               for (int x2 = 0; x2 < this.level.width; ++x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stilllava.id);
                  }
               }
               for (int x2 = this.level.width - 1; x2 >= 0; --x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stilllava.id);
                  }
               }
            }
            for (int z2 = this.level.length - 1; z2 >= 0; --z2)
            {
               for (int x2 = 0; x2 < this.level.width; ++x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stilllava.id);
                  }
               }
               for (int x2 = this.level.width - 1; x2 >= 0; --x2)
               {
                  if (this.level.blocks[x2 + this.level.width * (z2 + this.level.length * y2)] == 0)
                  {
                     processed += this.spreadFluid(x2, y2, z2, this.level.blocks, Tile.stilllava.id);
                  }
               }
            }
         }
      }
      final long endTime = System.nanoTime();
      System.out.println("Flood filled " + processed + " lava tiles in " + (endTime - startTime) / 1.0E6 + " ms");
   }

   // Fills the tile with the fluid when a side or the tile above already holds it; returns 1 if filled.
   protected int spreadFluid(final int x, final int y, final int z, final byte[] blocks, final int tileID)
   {
      if (blocks[x + this.level.width * (z + this.level.length * y)] == 0 && blocks[x + 1 + this.level.width * (z + this.level.length * y)] == tileID
         || blocks[x - 1 + this.level.width * (z + this.level.length * y)] == tileID || blocks[x + this.level.width * (z + 1 + this.level.length * y)] == tileID
         || blocks[x + this.level.width * (z - 1 + this.level.length * y)] == tileID || blocks[x + this.level.width * (z + this.level.length * (y + 1))] == tileID)
      {
         // The tile is set before neighbours are checked, so convertAdjacentLiquids runs against
         // the new fluid's id.
         blocks[x + this.level.width * (z + this.level.length * y)] = (byte) tileID;
         this.convertAdjacentLiquids(x, y, z, tileID);
         // A fluid tile over grass turns that grass to dirt; y > 0 keeps the lookup inside the
         // level.
         if (y > 0 && blocks[x + this.level.width * (z + this.level.length * (y - 1))] == Tile.grass.id)
         {
            blocks[x + this.level.width * (z + this.level.length * (y - 1))] = (byte) Tile.dirt.id;
         }
         // Returns 1 so that callers can total the tiles filled.
         return 1;
      }
      return 0;
   }

   // Turns neighbouring liquid of another kind into obsidian.
   protected final boolean convertAdjacentLiquids(final int x, final int y, final int z, int tileID)
   {
      // Ends as the OR of the six setTile results, so it is true if any of those calls returns
      // true.
      boolean changed = false;
      // Both the fluid and each neighbour are reduced through LiquidTile.getBaseId, and the test
      // compares those reduced ids. A neighbour reading 0 is never replaced.
      tileID = LiquidTile.getBaseId(tileID);
      // Checks the six face neighbours in the order x+1, x-1, y+1, y-1, z+1, z-1, through
      // level.getTile and level.setTile rather than the raw array.
      int neighbour = LiquidTile.getBaseId(this.level.getTile(x + 1, y, z));
      if (neighbour != 0 && neighbour != tileID)
      {
         changed |= this.level.setTile(x + 1, y, z, Tile.obsidian.id);
      }
      neighbour = LiquidTile.getBaseId(this.level.getTile(x - 1, y, z));
      if (neighbour != 0 && neighbour != tileID)
      {
         changed |= this.level.setTile(x - 1, y, z, Tile.obsidian.id);
      }
      neighbour = LiquidTile.getBaseId(this.level.getTile(x, y + 1, z));
      if (neighbour != 0 && neighbour != tileID)
      {
         changed |= this.level.setTile(x, y + 1, z, Tile.obsidian.id);
      }
      neighbour = LiquidTile.getBaseId(this.level.getTile(x, y - 1, z));
      if (neighbour != 0 && neighbour != tileID)
      {
         changed |= this.level.setTile(x, y - 1, z, Tile.obsidian.id);
      }
      neighbour = LiquidTile.getBaseId(this.level.getTile(x, y, z + 1));
      if (neighbour != 0 && neighbour != tileID)
      {
         changed |= this.level.setTile(x, y, z + 1, Tile.obsidian.id);
      }
      neighbour = LiquidTile.getBaseId(this.level.getTile(x, y, z - 1));
      if (neighbour != 0 && neighbour != tileID)
      {
         changed |= this.level.setTile(x, y, z - 1, Tile.obsidian.id);
      }
      return changed;
   }

   /**
    * Returns a width × length buffer indexed x + width * z, with one OctaveNoise sample per
    * column; the noise is built with level.random.
    */
   protected final short[] createNoiseMap(final int octaveCount)
   {
      final OctaveNoise noise = new OctaveNoise(octaveCount, this.level.random);
      final short[] buffer = new short[this.level.width * this.level.length];
      for (int z = 0; z < this.level.length; ++z)
      {
         for (int x = 0; x < this.level.width; ++x)
         {
            // The cast to short truncates each sample, and values outside the short range wrap.
            buffer[x + this.level.width * z] = (short) noise.noise2(x, z);
         }
      }
      return buffer;
   }

   /**
    * Walks numVeins short random paths and replaces stone with veinType along them.
    */
   protected final void placeVeins(final int numVeins, final int veinType)
   {
      for (int vein = 0; vein < numVeins; ++vein)
      {
         this.progressListener.setProgress((int) (vein / (float) numVeins * 100.0f));
         // Each vein lasts 2 to 5 steps.
         int veinLength = this.level.random.nextInt(4) + 2;
         float xPosition = this.level.random.nextInt(this.level.width);
         float yPosition = this.level.random.nextInt(this.height);
         float zPosition = this.level.random.nextInt(this.level.length);
         // Each axis velocity starts at -1, 0 or 1. When all three are 0, the step places nothing
         // and only the direction changes.
         int xVelocity = this.level.random.nextInt(3) - 1;
         int yVelocity = this.level.random.nextInt(3) - 1;
         int zVelocity = this.level.random.nextInt(3) - 1;
         while (veinLength > 0)
         {
            --veinLength;
            // The largest axis speed sets how many substeps are taken, so the dominant axis moves
            // exactly one tile per substep. For example, velocity (2, 1, 0) gives two substeps of
            // (1, 0.5, 0).
            final float substeps = Math.max(Math.abs(xVelocity), Math.max(Math.abs(yVelocity), Math.abs(zVelocity)));
            if (substeps != 0.0f)
            {
               float xShift = xVelocity / substeps;
               float yShift = yVelocity / substeps;
               float zShift = zVelocity / substeps;
               for (int r = 0; r < substeps; ++r)
               {
                  xPosition += xShift;
                  yPosition += yShift;
                  zPosition += zShift;
                  final byte tileID = (byte) veinType;
                  final int z = (int) zPosition;
                  final int y = (int) yPosition;
                  final int x = (int) xPosition;
                  // The box runs from two tiles below each coordinate up to one below it; for x =
                  // 10, xx takes 8 and 9. The box starts at 1 on each axis, so a position of 1 or
                  // less on any axis gives an empty box.
                  for (int yy = Math.max(y - 2, 1); yy < Math.min(y, this.level.height - 1); ++yy)
                  {
                     for (int zz = Math.max(z - 2, 1); zz < Math.min(z, this.level.length - 2); ++zz)
                     {
                        for (int xx = Math.max(x - 2, 1); xx < Math.min(x, this.level.width - 2); ++xx)
                        {
                           // Only stone is replaced, so veins never overwrite air, fluid or
                           // earlier veins.
                           if (this.level.blocks[xx + this.level.width * (zz + this.level.length * yy)] == Tile.stone.id)
                           {
                              this.level.blocks[xx + this.level.width * (zz + this.level.length * yy)] = tileID;
                           }
                        }
                     }
                  }
               }
            }
            // Each axis gains -1, 0 or +1.
            final int xChange = this.level.random.nextInt(3) - 1;
            final int yChange = this.level.random.nextInt(3) - 1;
            final int zChange = this.level.random.nextInt(3) - 1;
            int xDir = xVelocity + xChange;
            int yDir = yVelocity + yChange;
            int zDir = zVelocity + zChange;
            // An unchanged axis reverses its direction.
            if (xChange == 0)
            {
               xDir = -xDir;
            }
            if (yChange == 0)
            {
               yDir = -yDir;
            }
            if (zChange == 0)
            {
               zDir = -zDir;
            }
            // Clamping keeps each speed within -2 to 2. For example, a velocity of 2 with a change
            // of +1 stays at 2, and a velocity of 1 with a change of 0 becomes -1.
            xVelocity = Math.max(-2, Math.min(2, xDir));
            yVelocity = Math.max(-2, Math.min(2, yDir));
            zVelocity = Math.max(-2, Math.min(2, zDir));
         }
      }
   }

   /**
    * Carves numCaves random tunnels of 150 to 299 steps, turning stone inside a sphere around each
    * substep position into air (0).
    */
   protected void carveCaves(final int numCaves)
   {
      for (int cave = 0; cave < numCaves; ++cave)
      {
         this.progressListener.setProgress((int) (cave / (float) numCaves * 100.0f));
         int caveLength = this.level.random.nextInt(150) + 150;
         float xPosition = this.level.random.nextInt(this.level.width);
         float yPosition = this.level.random.nextInt(this.height);
         float zPosition = this.level.random.nextInt(this.level.length);
         int xVelocity = this.level.random.nextInt(3) - 1;
         int yVelocity = this.level.random.nextInt(3) - 1;
         int zVelocity = this.level.random.nextInt(3) - 1;
         // The radius starts at 3 and changes by -1, 0 or +1 each step, held between 1 and 4.
         int caveRadius = 3;
         while (caveLength > 0)
         {
            --caveLength;
            // As in placeVeins, velocity (4, 0, -2) gives 4 substeps of (1, 0, -0.5).
            final float substeps = Math.max(Math.abs(xVelocity), Math.max(Math.abs(yVelocity), Math.abs(zVelocity)));
            if (substeps != 0.0f)
            {
               final float xShift = xVelocity / substeps;
               final float yShift = yVelocity / substeps;
               final float zShift = zVelocity / substeps;
               for (int r = 0; r < substeps; ++r)
               {
                  xPosition += xShift;
                  yPosition += yShift;
                  zPosition += zShift;
                  final int z = (int) zPosition;
                  final int y = (int) yPosition;
                  final int x = (int) xPosition;
                  // The box spans [c - radius, c + radius) on each axis, clipped to 1 to height-2
                  // vertically and 1 to width-3 or length-3 horizontally. isInsideSphere then
                  // keeps only points strictly closer than the radius.
                  for (int yy = Math.max(y - caveRadius, 1); yy < Math.min(y + caveRadius, this.level.height - 1); ++yy)
                  {
                     for (int zz = Math.max(z - caveRadius, 1); zz < Math.min(z + caveRadius, this.level.length - 2); ++zz)
                     {
                        for (int xx = Math.max(x - caveRadius, 1); xx < Math.min(x + caveRadius, this.level.width - 2); ++xx)
                        {
                           if (this.isInsideSphere(x, y, z, xx, yy, zz, caveRadius)
                              && this.level.blocks[xx + this.level.width * (zz + this.level.length * yy)] == Tile.stone.id)
                           {
                              this.level.blocks[xx + this.level.width * (zz + this.level.length * yy)] = 0;
                           }
                        }
                     }
                  }
               }
            }
            // Changes range from -2 to 2, so caves turn more sharply than veins.
            final int xChange = this.level.random.nextInt(5) - 2;
            final int yChange = this.level.random.nextInt(5) - 2;
            final int zChange = this.level.random.nextInt(5) - 2;
            int xDir = xVelocity + xChange;
            int yDir = yVelocity + yChange;
            int zDir = zVelocity + zChange;
            // An unchanged axis reverses its direction.
            if (xChange == 0)
            {
               xDir = -xDir;
            }
            if (yChange == 0)
            {
               yDir = -yDir;
            }
            if (zChange == 0)
            {
               zDir = -zDir;
            }
            // Horizontal speed is capped at 5 and vertical speed at 3, so tunnels move further
            // sideways than up or down per step.
            xVelocity = Math.max(-5, Math.min(5, xDir));
            yVelocity = Math.max(-3, Math.min(3, yDir));
            zVelocity = Math.max(-5, Math.min(5, zDir));
            caveRadius += this.level.random.nextInt(3) - 1;
            if (caveRadius <= 0)
            {
               caveRadius = 1;
            }
            else if (caveRadius > 4)
            {
               caveRadius = 4;
            }
         }
      }
   }

   /**
    * Sums integer squared differences before taking the root. The test is strict, so at radius 3 a
    * point exactly 3 tiles away along one axis is outside.
    */
   protected boolean isInsideSphere(final int centerX, final int centerY, final int centerZ, final int x, final int y, final int z, final int radius)
   {
      final double distance = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y) + (centerZ - z) * (centerZ - z));
      if (distance < radius)
      {
         return true;
      }
      return false;
   }
}
