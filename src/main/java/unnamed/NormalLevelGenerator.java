/*
 * Fills level.blocks with a terrain heightmap, which it then refines in fixed stages that report
 * to progressListener. Three-dimensional noise first decides stone or air for every cell.
 * calcLightDepths then gives each column's top solid block, where grass and dirt are laid. After
 * that, caves, ores, liquids, sediment and plants each run only when their GenProperties flag is
 * set. The blocks array is indexed as x + width * (z + y * length), with y as the outermost axis.
 * surfaceHeights is recorded before caves and liquids exist, and both sediment and plant placement
 * read it.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;

public final class NormalLevelGenerator extends TerrainGenerator {

	public NormalLevelGenerator(Level3 level, LevelSource source, GenProperties properties) {
		super(level, source, properties);
		this.height = 64; // default
	}

	@Override
	public final void generate() {
		progressListener.setTitle("Generating Level...");
		progressListener.setTask("Raising...");
		progressListener.setProgress(0);
		OctaveNoise limitNoise = new OctaveNoise(8, level.random);
		this.progressListener.setProgress(25);
		OctaveNoise cavernNoise = new OctaveNoise(6, level.random);
		OctaveNoise dirtNoise = new OctaveNoise(8, level.random);
		this.progressListener.setProgress(100);
		this.progressListener.setTask("Cracking...");
		this.progressListener.setProgress(0);

		// Caps the height field so it never exceeds the level's own height.
		height = Math.min(level.height, height);

		for (int z = 0; z < level.length; z++) {
			for (int y = 0; y < level.height; y++) {
				for (int x = 0; x < level.width; x++) {
					float v = (float) (x + level.width * (y + z * level.height)) / (float) (level.width * level.length * level.height);
					this.progressListener.setProgress((int) (100 * v));
					// The cell is stone when the second noise, cavern, is below this limit and the
					// limit is above y - waterLevel. It is also stone when cavern is above y -
					// waterLevel - 4. Any other cell is air (0).
					int sandStoneLimit = (short) limitNoise.noise3(x, y, z) / 2;
					int cavern;
					if (((cavern = (short) cavernNoise.noise3(x, y, z) / 8) < sandStoneLimit) && (sandStoneLimit > y - this.waterLevel)) {
						level.blocks[x + level.width * (z + y * level.length)] = (byte) Tile.stone.id;
					} else if (cavern > y - waterLevel - 4) {
						this.level.blocks[x + this.level.width * (z + y * this.level.length)] = (byte) Tile.stone.id;
					} else {
						this.level.blocks[x + this.level.width * (z + y * this.level.length)] = 0;
					}
				}
			}
		}

		progressListener.setTask("Lighting...");
		level.calcLightDepths();
		final short[] surfaceHeights = new short[level.length * level.width];
		for (short z = 0; z < level.length; z++) {
			for (short x = 0; x < level.width; x++) {
				// lightDepths gives the top solid block, so adding 1 gives the first cell above
				// it. The unclamped value is stored, and only the copy used for placing blocks is
				// clamped to height - 1.
				short surfaceHeight = (short) (level.lightDepths[x + z * level.width] + 1);

				surfaceHeights[x + z * level.width] = surfaceHeight;

				if (surfaceHeight >= level.height) {
					surfaceHeight = (short) (level.height - 1);
				}

				// Masking with 0x7f gives 0..127, and >> 4 + 1 turns that into a thickness of
				// 1..8. For example, 53 gives 3 + 1 = 4. The loop then writes grass at the surface
				// and dirt for three cells below it, but it never reaches y = 24 or lower.
				byte dirt = (byte) ((byte) dirtNoise.noise3(x, surfaceHeight, z) & 0x7f);
				byte dirtthickness = (byte) ((dirt >> 4) + 1);
				for (int y = surfaceHeight; y > Math.max(24, surfaceHeight - dirtthickness); y--) {
					if (y == surfaceHeight) {
						level.blocks[x + level.width * (z + y * level.length)] = (byte) Tile.grass.id;
					} else {
						level.blocks[x + level.width * (z + y * level.length)] = (byte) Tile.dirt.id;
					}
				}
			}
		}
		progressListener.setProgress(100);
		if (properties.hasCaves.getValue()) {
			progressListener.setTask("Carving...");
			// The cave count is width*length/1024, clamped to 1..64. For example, a 256x256 level
			// gives 65536 >> 10 = 64 caves.
			carveCaves(Math.max(1, Math.min(64, level.width * level.length >> 10)));
			progressListener.setProgress(100);
		}
		if (properties.hasOres.getValue()) {
			progressListener.setTask("Oreing...");
			// Vein counts scale with the map area and halve for each rarer ore. On a 256x256 level
			// this gives 2048 coal, 1024 iron, 512 gold and 256 diamond.
			placeVeins(((level.width * level.length) / 32), Tile.coalore.id);
			placeVeins(((level.width * level.length) / 64), Tile.ironore.id);
			placeVeins(((level.width * level.length) / 128), Tile.goldore.id);
			placeVeins(((level.width * level.length) / 256), Tile.diamondore.id);
			progressListener.setProgress(100);
		}
		
		if (properties.hasLiquids.getValue()) {
			this.progressListener.setTask("Drowning...");
			this.progressListener.setProgress(0);
			// Water is filled before lava.
			floodFillWater();
			this.progressListener.setProgress(100);

			this.progressListener.setTask("Erupting...");
			this.progressListener.setProgress(0);
			floodFillLava();
			this.progressListener.setProgress(100);
		}
		if (properties.hasSediment.getValue()) {
			this.progressListener.setTask("Sedimenting...");
			this.progressListener.setProgress(0);

			short[] map = createNoiseMap(8);
			placeSandAndGravel(surfaceHeights, map);
		}
		if (properties.hasPlants.getValue()) {
			this.progressListener.setTask("Lumbering...");
			this.progressListener.setProgress(0);
			short[] map = createNoiseMap(8);
			placeTreesAndFlowers(surfaceHeights, map);
			this.progressListener.setProgress(100);
		}

	}

	@Override
	protected final void placeSandAndGravel(short[] surfaceHeights, short[] map) {
		// Uses the midpoint of the noise map's range as the reference level for every column.
		int avg = (findMax(map) + findMin(map)) / 2;

		for (int z = 0; z < level.length; z++) {
			for (int x = 0; x < level.width; x++) {
				float v = (float) (x + z * level.width) / (float) (level.width * level.length);
				progressListener.setProgress((int) (100 * v));

				short surface = surfaceHeights[x + z * level.width];
				int threshold = 64;
				// Only columns whose stored surface lies between 0 and waterLevel are changed.
				// Columns level with the water use a threshold of 64, and lower ones use 15.
				if ((surface < 0) || (surface > waterLevel)) {
					continue;
				}
				if (surface < waterLevel) {
					threshold = 15;
				}
				// Deep negative noise gives gravel when the cell above is water or stillwater, and
				// sand otherwise.
				if ((surface <= waterLevel) && (map[x + z * level.width] - avg < -threshold)) {
					if ((level.blocks[x + level.width * (z + level.length * (surface + 1))] == Tile.stillwater.id) || (level.blocks[x + level.width * (z + level.length * (surface + 1))] == Tile.water.id)) {
						level.blocks[x + level.width * (z + level.length * surface)] = (byte) Tile.gravel.id;
					} else {
						level.blocks[x + level.width * (z + level.length * surface)] = (byte) Tile.sand.id;
					}
				} else if ((surface <= waterLevel) && (map[x + z * level.width] - avg > threshold * 1.8F)) {
					level.blocks[x + level.width * (z + level.length * surface)] = (byte) Tile.gravel.id;
				} else if ((surface <= waterLevel) && (map[x + z * level.width] - avg < -threshold * 0.8F)) {
					level.blocks[x + level.width * (z + level.length * surface)] = (byte) Tile.gravel.id;
				}
			}
		}
	}

}
