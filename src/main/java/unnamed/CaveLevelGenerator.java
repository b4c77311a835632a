/*
 * Builds a terrain-and-cave level into level.blocks, a flat byte array indexed as first-axis +
 * width * (second-axis + length * vertical), with 0 as air. generate drives a fixed sequence:
 * noise-based height and stone-depth maps, column tiling into stone/dirt/grass, cave carving,
 * water then lava flooding, sand and gravel sediment, then trees and flowers. Every random choice
 * draws from level.random, so the same seed gives the same level. The order matters: flooding
 * fills only air left after carving, sediment inspects the water above each column, and flowers
 * need grass with air above it.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;

/**
 * Reuses the level, waterLevel and progressListener supplied by TerrainGenerator and overrides its
 * generation and fluid hooks.
 */
public final class CaveLevelGenerator extends TerrainGenerator {
    
    /**
     * Creates a new level generator from a level.
     */
    public CaveLevelGenerator(Level3 level, LevelSource source, GenProperties properties) {
        super(level, source, properties);
    }
    
    /**
     * Called when the generation process starts.
     */
    @Override
    public final void generate() {
        progressListener.setTitle("Generating Level...");
        progressListener.setTask("Raising...");
        progressListener.setProgress(0);
        
        // Four independent noise sources are created in sequence from the shared random, so
        // reordering them changes every later random draw.
        OctaveNoise map1 = new OctaveNoise(8, level.random);
        progressListener.setProgress(25);
        OctaveNoise map2 = new OctaveNoise(6, level.random);
        progressListener.setProgress(50);
        OctaveNoise map3 = new OctaveNoise(10, level.random);
        progressListener.setProgress(75);
        OctaveNoise stoneMap = new OctaveNoise(8, level.random);
        progressListener.setProgress(100);
        
        progressListener.setTask("Cracking...");
        progressListener.setProgress(0);
        byte[] heightmap = new byte[level.width * level.length];
        byte[] stoneheightmap = new byte[level.width * level.length];
        for (int x = 0; x < level.length; x++) {
            for (int y = 0; y < level.width; y++) {
                // The + 0f forces float division, so progress runs 0..100 over the flat column
                // index instead of staying 0 under integer division.
                progressListener.setProgress((int) ((y + x * level.width + 0f) / (level.width * level.length) * 100));
                // The cast applies to the noise value before the division, so the result is
                // wrapped to -128..127 and then divided to -32..31. In the next line map2 gives
                // -12..12.
                int h0 = (byte) map1.noise2(y, x) / 4;
                int h1 = (byte) map2.noise2(y, x) / 10;
                int ridgeValue = (byte) map3.noise2(y, x);
                // Takes the higher of the two layers; where the ridge noise is low the surface is
                // mirrored. Example: h0 = 20, h1 = 5 gives 20. A ridge value of -40 keeps 20
                // (|h0|), and -70 flips it to -20. With a waterLevel of 32 that column's surface
                // would then sit at 12.
                if (h0 > h1) {
                    h1 = h0;
                }
                if (ridgeValue < -32) {
                    h1 = Math.abs(h0);
                }
                if (ridgeValue < -64) {
                    h1 = -h1;
                }
                h0 = h1 + waterLevel;
                heightmap[y + x * level.width] = (byte) h0;
                // Stored per column and used only below to set how deep the dirt layer reaches
                // before stone.
                stoneheightmap[y + x * level.width] = (byte) stoneMap.noise2(y, x);
            }
        }
        
        progressListener.setTask("Tiling...");
        progressListener.setProgress(0);
        for (int z = 0; z < level.height; z++) {
            for (int x = 0; x < level.length; x++) {
                for (int y = 0; y < level.width; y++) {
                    progressListener.setProgress((int) ((y + level.width * (x + level.length * z) + 0f) / (level.height * level.width * level.length) * 100));
                    byte block = 0;
                    // Stone stops |(stone + 32) / 8| + 2 cells below the surface. Example: a stone
                    // noise of 0 gives 6 dirt cells, -32 gives 2, and -128 gives 14.
                    if (z < heightmap[y + x * level.width] - Math.abs((stoneheightmap[y + x * level.width] + 32) / 8) - 2) {
                        block = (byte) Tile.stone.id;
                    } else if (z < heightmap[y + x * level.width]) {
                        block = (byte) Tile.dirt.id;
                    } else if (z == heightmap[y + x * level.width]) {
                        // below the water line, the outer border gets no grass
                        if (z >= waterLevel || (y != 0 && x != 0 && y != level.width - 1 && x != level.length - 1)) {
                            block = (byte) Tile.grass.id;
                        }
                    }
                    // Every cell is written, air included, so this pass overwrites all earlier
                    // contents of level.blocks.
                    level.blocks[y + level.width * (x + level.length * z)] = block;
                }
            }
        }
        progressListener.setProgress(100);
        
        progressListener.setTask("Carving...");
        int cavernCount = 64;
        
        // Carving happens after tiling and removes only stone, so the dirt and grass tops above
        // caves survive.
        carveCaves(cavernCount);
        progressListener.setProgress(100);
        
        progressListener.setTask("Drowning...");
        progressListener.setProgress(0);
        floodFillWater();
        progressListener.setProgress(100);
        progressListener.setTask("Erupting...");
        progressListener.setProgress(0);
        floodFillLava();
        progressListener.setProgress(100);
        progressListener.setTask("Sedimenting...");
        progressListener.setProgress(0);
        
        // A separate noise map decides sediment. Columns whose surface lies between 0 and
        // waterLevel can be resurfaced; others keep grass or dirt.
        byte[] sedimentmap = buildNoiseMap(10);
        for (int x = 0; x < level.length; x++) {
            for (int y = 0; y < level.width; y++) {
                progressListener.setProgress((int) ((y + x * level.width + 0f) / (level.width * level.length) * 100));
                int height = heightmap[y + x * level.width];
                // The threshold is 80 for a surface exactly at waterLevel and 64 below it, so
                // submerged columns turn to sand or gravel more easily. Gravel needs noise above
                // threshold * 1.5, i.e. 120 or 96.
                int threshold = 80;
                if (height >= 0 && height <= waterLevel) {
                    if (height < waterLevel) {
                        threshold = 64;
                    }
                    if ((height <= waterLevel) && sedimentmap[y + x * level.width] < -threshold) {
                        // Looks at the cell just above the surface. If no water rests on it the
                        // top becomes sand, otherwise gravel.
                        if (level.blocks[y + level.width * (x + level.length * (height + 1))] != Tile.stillwater.id && level.blocks[y + level.width * (x + level.length * (height + 1))] != Tile.water.id) {
                            level.blocks[y + level.width * (x + level.length * height)] = (byte) Tile.sand.id;
                        } else {
                            level.blocks[y + level.width * (x + level.length * height)] = (byte) Tile.gravel.id;
                        }
                    } else if ((height <= waterLevel) && sedimentmap[y + x * level.width] > threshold * 1.5f) {
                        level.blocks[y + level.width * (x + level.length * height)] = (byte) Tile.gravel.id;
                    }
                }
            }
        }
        
        progressListener.setTask("Lumbering...");
        progressListener.setProgress(0);
        byte[] treeMap = buildNoiseMap(8);
        // Negating the smallest byte gives an int, so a minimum of -128 becomes 128 without
        // overflow.
        int noiseDepth = -minValue(treeMap);
        for (int x = 0; x < level.length; x++) {
            for (int y = 0; y < level.width; y++) {
                progressListener.setProgress((int) ((y + x * level.width + 0f) / (level.width * level.length) * 50));
                if (treeMap[y + x * level.width] < -16) {
                    byte height = heightmap[y + x * level.width];
                    // The Math.max keeps the nextInt bound at 16 or more, which is positive and
                    // caps the chance at 1/16. Example: with noiseDepth 100, noise -90 gives 100 -
                    // 90 - 16 = -6, raised to 16 (1/16), while noise -20 gives 64 (1/64). Stronger
                    // negative noise therefore means denser trees.
                    int randNum = level.random.nextInt(Math.max(16, noiseDepth - Math.abs(treeMap[y + x * level.width]) - 16));
                    if (randNum == 0) {
                        level.growTree(y, height, x);
                    }
                }
            }
        }
        
        // Strongly negative plant noise offers roses and then plants, strongly positive noise
        // offers dandelions, and values from -8 to 8 get nothing.
        byte[] plantMap = buildNoiseMap(6);
        noiseDepth = -minValue(plantMap);
        
        for (int x = 0; x < level.length; x++) {
            for (int y = 0; y < level.width; y++) {
                progressListener.setProgress(50 + (int) ((y + x * level.width + 0f) / (level.width * level.length) * 50));
                
                if (plantMap[y + x * level.width] < -8) {
                    int plantY = 0;
                    // Roses go one cell above the stored surface, as dandelions do below.
                    if ((plantY = heightmap[y + x * level.width] + 1) > 0 && plantY < level.height) {
                        if ((level.blocks[y + level.width * (x + level.length * (plantY - 1))] == Tile.grass.id) && level.blocks[y + level.width * (x + level.length * plantY)] == 0) {
                            int chance = Math.max(16, noiseDepth - Math.abs(plantMap[y + x * level.width]) - 8);
                            int randNum = level.random.nextInt(chance);
                            if (randNum == 0) {
                                level.blocks[y + level.width * (x + level.length * plantY)] = (byte) Tile.rose.id;
                            } else if ((level.blocks[y + level.width * (x + level.length * (plantY - 1))] == Tile.grass.id) && level.blocks[y + level.width * (x + level.length * plantY)] == 0) {
                                chance = Math.max(32, noiseDepth - Math.abs(plantMap[y + x * level.width]) - 8);
                                randNum = level.random.nextInt(chance);
                                if (randNum == 0) {
                                    level.blocks[y + level.width * (x + level.length * plantY)] = (byte) Tile.plant.id;
                                }
                            }
                        }
                    }
                } else if (plantMap[y + x * level.width] > 8) {
                    int plantY = 0;
                    // Dandelions go one cell above the stored surface, so the bound is the full
                    // level.height.
                    if ((plantY = heightmap[y + x * level.width] + 1) > 0 && plantY < level.height) {
                        if ((level.blocks[y + level.width * (x + level.length * (plantY - 1))] == Tile.grass.id) && level.blocks[y + level.width * (x + level.length * plantY)] == 0) {
                            // The + 8 and the floor of 5 make dandelions likelier than roses.
                            // Example: noiseDepth 100 and noise 50 give 58, a 1/58 chance.
                            int chance = Math.max(5, noiseDepth - Math.abs(plantMap[y + x * level.width]) + 8);
                            int randNum = level.random.nextInt(chance);
                            if (randNum == 0) {
                                level.blocks[y + level.width * (x + level.length * plantY)] = (byte) Tile.dandelion.id;
                            }
                        }
                    }
                }
            }
        }
        progressListener.setProgress(100);
    }
    
    /**
     * Linear scan for the smallest byte. An empty array returns the starting value 127.
     */
    private static byte minValue(byte[] array) {
        byte minValue = 127;
        for (byte b : array) {
            if (b < minValue) {
                minValue = b;
            }
        }
        return minValue;
    }
    
    /**
     * Flood fills the level with water at surface level.
     */
    @Override
    public final void floodFillWater() {
        // Progress is split into quarters: two edge loops, random seeding, then the spreading
        // passes.
        progressListener.setProgress(0);
        long startTime = System.nanoTime();
        
        int tileCount = 0;
        
        // Seeds still water in every air cell of the outer ring at height waterLevel, so open
        // basins touching the map edge fill from the border.
        for (int x = 0; x < level.width; x++) {
            progressListener.setProgress((int) (x / (float) level.width * 25));
            if (level.blocks[x + level.width * (0 + level.length * waterLevel)] == 0) {
                level.blocks[x + level.width * (0 + level.length * waterLevel)] = (byte) Tile.stillwater.id;
                tileCount++;
            }
            if (level.blocks[x + level.width * (level.length - 1 + level.length * waterLevel)] == 0) {
                level.blocks[x + level.width * (level.length - 1 + level.length * waterLevel)] = (byte) Tile.stillwater.id;
                tileCount++;
            }
        }
        for (int y = 0; y < level.length; y++) {
            progressListener.setProgress((int) (y / (float) level.length * 25) + 25);
            if (level.blocks[0 + level.width * (y + level.length * waterLevel)] == 0) {
                level.blocks[0 + level.width * (y + level.length * waterLevel)] = (byte) Tile.stillwater.id;
                tileCount++;
            }
            if (level.blocks[level.width - 1 + level.width * (y + level.length * waterLevel)] == 0) {
                level.blocks[level.width - 1 + level.width * (y + level.length * waterLevel)] = (byte) Tile.stillwater.id;
                tileCount++;
            }
        }
        // The number of random interior seeds scales with the map area times waterLevel. Example:
        // width 256, height 64, waterLevel 32 gives 524288 / 10000 = 52 attempts. Attempts that
        // land on a solid cell are skipped.
        int waterCount = level.width * level.height * waterLevel / 10000;
        for (int i = 0; i < waterCount; i++) {
            progressListener.setProgress((int) (i / (float) waterCount * 25) + 50);
            int x = level.random.nextInt(level.width);
            // The vertical pick is inclusive of waterLevel, so seeds never sit above the water
            // surface.
            int z = level.random.nextInt(waterLevel + 1);
            int y = level.random.nextInt(level.length);
            if (level.blocks[x + level.width * (y + level.length * z)] == 0) {
                tileCount++;
                level.blocks[x + level.width * (y + level.length * z)] = (byte) Tile.stillwater.id;
            }
        }
        // Four full passes, each going from waterLevel down to layer 1, so water placed on a layer
        // can fall into the next one. Layer 0 is never spread into. Each row is swept forwards and
        // backwards along both horizontal axes, which lets fluid travel any horizontal distance
        // within a single pass.
        for (int j = 0; j < 4; j++) {
            for (int y = waterLevel; y > 0; y--) {
                progressListener.setProgress((int) ((j / 4f) * 25) + 75);
                for (int x = 0; x < level.length; x++) {
                    for (int z = 0; z < level.width; z++) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stillwater.id);
                        }
                    }
                    for (int z = level.width - 1; z >= 0; z--) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stillwater.id);
                        }
                    }
                }
                for (int x = level.length - 1; x >= 0; x--) {
                    for (int z = 0; z < level.width; z++) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stillwater.id);
                        }
                    }
                    for (int z = level.width - 1; z >= 0; z--) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stillwater.id);
                        }
                    }
                }
            }
        }
        long endTime = System.nanoTime();
        // Reports the seeded and spread cell count with the elapsed nanoTime converted to
        // milliseconds.
        System.out.println("Flood filled " + tileCount + " tiles in " + (endTime - startTime) / 1000000.0 + " ms");
    }
    
    /**
     * Flood fills the level with lava in underground pockets.
     */
    @Override
    public final void floodFillLava() {
        long startTime = System.nanoTime();
        
        int tileCount = 0;
        // Uses the same count formula as water. Because water has already spread, lava seeds take
        // only cells that are still air at or below waterLevel.
        int lavaSourceCount = level.width * level.height * waterLevel / 10000;
        for (int i = 0; i < lavaSourceCount; i++) {
            progressListener.setProgress((int) (i / (float) lavaSourceCount * 50));
            int x = level.random.nextInt(level.width);
            int z = level.random.nextInt(waterLevel + 1);
            int y = level.random.nextInt(level.length);
            if (level.blocks[x + level.width * (y + level.length * z)] == 0) {
                tileCount++;
                level.blocks[x + level.width * (y + level.length * z)] = (byte) Tile.stilllava.id;
            }
        }
        System.out.println(tileCount + " lava tiles");
        // Same four top-down, bidirectional sweeps as for water, with progress mapped onto
        // 50..100.
        for (int j = 0; j < 4; j++) {
            progressListener.setProgress((int) ((j / 4f) * 50) + 50);
            for (int y = waterLevel; y > 0; y--) {
                for (int x = 0; x < level.length; x++) {
                    for (int z = 0; z < level.width; z++) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stilllava.id);
                        }
                    }
                    for (int z = level.width - 1; z >= 0; z--) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stilllava.id);
                        }
                    }
                }
                for (int x = level.length - 1; x >= 0; x--) {
                    for (int z = 0; z < level.width; z++) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stilllava.id);
                        }
                    }
                    for (int z = level.width - 1; z >= 0; z--) {
                        if (level.blocks[z + level.width * (x + level.length * y)] == 0) {
                            tileCount += spreadFluid(z, y, x, level.blocks, Tile.stilllava.id);
                        }
                    }
                }
            }
        }
        long endTime = System.nanoTime();
        System.out.println("Flood filled " + tileCount + " lava tiles in " + (endTime - startTime) / 1000000.0 + " ms");
    }
    
    @Override
    protected final int spreadFluid(int x, int y, int z, byte[] blocks, int fluid) {
        // The cell becomes fluid when the next cell on either side along either horizontal axis,
        // or the cell above, already holds that fluid. Callers only pass air cells.
        if (((blocks[x + this.level.width * (z + this.level.length * y)] == 0) && (blocks[x + 1 + this.level.width * (z + this.level.length * y)] == fluid)) || (blocks[x - 1 + this.level.width * (z + this.level.length * y)] == fluid) || (blocks[x + this.level.width * (z + 1 + this.level.length * y)] == fluid) || (blocks[x + this.level.width * (z - 1 + this.level.length * y)] == fluid) || (blocks[x + this.level.width * (z + this.level.length * (y + 1))] == fluid)) {
            blocks[x + this.level.width * (z + this.level.length * y)] = (byte) fluid;
            // After placement, neighbouring liquids are handed to convertAdjacentLiquids. A grass
            // cell directly beneath becomes dirt, so submerged ground has no grass.
            convertAdjacentLiquids(x, y, z, fluid);
            if (y > 0 && blocks[x + this.level.width * (z + this.level.length * (y - 1))] == Tile.grass.id) {
                blocks[x + this.level.width * (z + this.level.length * (y - 1))] = (byte) Tile.dirt.id;
            }
            // Returns 1 per filled cell so callers can add it to their tile counts.
            return 1;
        }
        return 0;
    }
    
    /**
     * Passes octaveCount as the OctaveNoise constructor's first argument and wraps each sample to
     * a byte. The map uses the same column index as heightmap.
     */
    private byte[] buildNoiseMap(int octaveCount) {
        OctaveNoise noise = new OctaveNoise(octaveCount, level.random);
        byte[] noiseByte = new byte[level.width * level.length];
        for (int x = 0; x < level.length; x++) {
            for (int y = 0; y < level.width; y++) {
                noiseByte[y + x * level.width] = (byte) noise.noise2(y, x);
            }
        }
        return noiseByte;
    }
    
    /**
     * Carves out caverns randomly throughout the stone layer of the level.
     */
    @Override
    protected final void carveCaves(int caverns) {
        for (int i = 0; i < caverns; i++) {
            progressListener.setProgress((int) (i / (float) caverns * 100));
            
            // Each cave takes 150..299 steps from a random point anywhere in the volume, including
            // above ground. Only stone is removed, so such points may carve nothing.
            int length = level.random.nextInt(150) + 150;
            float caveStartX = level.random.nextInt(level.width);
            float caveStartZ = level.random.nextInt(level.height);
            float caveStartY = level.random.nextInt(level.length);
            int targetX = level.random.nextInt(3) - 1;
            int targetZ = level.random.nextInt(3) - 1;
            int targetY = level.random.nextInt(3) - 1;
            int curRadius = 3;
            
            while (length > 0) {
                length--;
                
                // The largest absolute component sets the number of sub-steps, so the dominant
                // axis moves exactly one cell per sphere. Example: a target of (4, -2, 1) gives
                // substeps 4, steps of (1, -0.5, 0.25) and four spheres. An all-zero target carves
                // nothing but still uses up a step.
                float substeps = Math.max(Math.abs(targetX), Math.max(Math.abs(targetZ), Math.abs(targetY)));
                if (substeps != 0) {
                    float deltaX = targetX / substeps;
                    float deltaY = targetY / substeps;
                    float deltaZ = targetZ / substeps;
                    
                    for (int d = 0; d < substeps; d++) {
                        caveStartX += deltaX;
                        caveStartZ += deltaZ;
                        caveStartY += deltaY;
                        
                        carveSphere((int) caveStartX, (int) caveStartZ, (int) caveStartY, curRadius);
                    }
                }
                
                // Each axis is nudged by -2..2. A zero nudge reverses that component instead, so
                // straight runs tend to double back.
                int offX = level.random.nextInt(5) - 2;
                int offZ = level.random.nextInt(5) - 2;
                int offY = level.random.nextInt(5) - 2;
                
                int newDeltaX = targetX + offX;
                int newDeltaZ = targetZ + offZ;
                int newDeltaY = targetY + offY;
                
                if (offX == 0) {
                    newDeltaX = -newDeltaX;
                }
                if (offZ == 0) {
                    newDeltaZ = -newDeltaZ;
                }
                if (offY == 0) {
                    newDeltaY = -newDeltaY;
                }
                
                targetX = Math.max(-5, Math.min(5, newDeltaX));
                // The vertical component is clamped to ±3 and the horizontal ones to ±5, which
                // keeps tunnels flatter than they are wide.
                targetZ = Math.max(-3, Math.min(3, newDeltaZ));
                targetY = Math.max(-5, Math.min(5, newDeltaY));
                
                // The radius performs a random walk of -1..+1 per step, kept within 1..4.
                curRadius += level.random.nextInt(3) - 1;
                
                if (curRadius <= 0) {
                    curRadius = 1;
                } else if (curRadius > 4) {
                    curRadius = 4;
                }
            }
        }
    }
    
    private void carveSphere(int xCenter, int zCenter, int yCenter, int radius) {
        // The lower bounds of 1 keep layer 0 and the first row on each horizontal axis intact.
        // Upper bounds are exclusive at center + radius, so offsets run from -radius to radius -
        // 1. Example: radius 3 covers -3..2.
        for (int z = Math.max(zCenter - radius, 1); z < Math.min(zCenter + radius, level.height - 1); z++) {
            for (int y = Math.max(yCenter - radius, 1); y < Math.min(yCenter + radius, level.length - 2); y++) {
                for (int x = Math.max(xCenter - radius, 1); x < Math.min(xCenter + radius, level.width - 2); x++) {
                    // Only stone is turned to air. Dirt, grass and any other blocks inside the
                    // sphere stay.
                    if (isInsideSphere(xCenter, zCenter, yCenter, x, z, y, radius) && level.blocks[x + level.width * (y + level.length * z)] == Tile.stone.id) {
                        level.blocks[x + level.width * (y + level.length * z)] = 0;
                    }
                }
            }
        }
    }
    
    @Override
    protected final boolean isInsideSphere(int xCenter, int zCenter, int yCenter, int x, int z, int y,
                                                                                                                    int radius) {
        // Uses Euclidean distance with a strict comparison. At radius 1 only the center qualifies,
        // and at radius 2 a diagonal at sqrt(2) ≈ 1.41 is inside while a cell 2 away is not.
        if (Math.sqrt((xCenter - x) * (xCenter - x) + (zCenter - z) * (zCenter - z) + (yCenter - y) * (yCenter
                - y)) < radius) {
            return true;
        }
        return false;
    }
    
    
}
