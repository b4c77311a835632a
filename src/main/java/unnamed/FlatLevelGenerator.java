/*
 * Builds a flat level in which every column has stone, then three dirt layers, then grass exactly
 * at the inherited waterLevel. After that it runs the same optional passes as the noise generator,
 * as the GenProperties flags allow. Every surfaceHeights entry holds that same waterLevel, and the
 * array is passed to the sediment and plant passes.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;

import java.util.Arrays;

public final class FlatLevelGenerator extends TerrainGenerator {
	
	public FlatLevelGenerator(Level3 level, LevelSource lvlSrc, GenProperties properties) {
		super(level, lvlSrc, properties);
	}

	@Override
	public final void generate() {
		progressListener.setTitle("Generating Level...");
		progressListener.setText("Flattening...");
		short[] surfaceHeights = new short[level.width * level.length];
		Arrays.fill(surfaceHeights, (short) super.waterLevel);
		// Only layers up to waterLevel are written; cells above keep whatever level.blocks already
		// held.
		for(int z = 0; z <= super.waterLevel; ++z) {
			for(int y = 0; y < level.length; ++y) {
				for(int x = 0; x < level.width; ++x) {
					// Stone fills z from 0 to waterLevel - 4, and dirt fills the three layers
					// below the grass.
					if(z < super.waterLevel - 3) {
						// x + (y + z * length) * width is the same layout as x + y * width + z *
						// width * length.
						level.blocks[x + (y + z * level.length) * level.width] = (byte) Tile.stone.id;
					} else if(z < super.waterLevel) {
						level.blocks[x + (y + z * level.length) * level.width] = (byte) Tile.dirt.id;
					} else if(z == super.waterLevel) {
						level.blocks[x + (y + z * level.length) * level.width] = (byte) Tile.grass.id;
					}
				}
			}
		}

		if(properties.hasCaves.getValue()) {
			progressListener.setText("Carving...");
			// One cave per 1024 columns, clamped to 1 to 64; 256 by 256 gives 64, and 64 by 64
			// gives 4.
			super.carveCaves(Math.max(1, Math.min(64, level.width * level.length >> 10)));
			progressListener.setProgress(100);
		}

		if(properties.hasOres.getValue()) {
			progressListener.setText("Oreing...");
			// Vein counts halve for each rarer ore: area / 32, / 64, / 128, / 256.
			int veinCount = level.width * level.length / 32;
			super.placeVeins(veinCount, Tile.coalore.id);
			veinCount = level.width * level.length / 64;
			super.placeVeins(veinCount, Tile.ironore.id);
			veinCount = level.width * level.length / 128;
			super.placeVeins(veinCount, Tile.goldore.id);
			veinCount = level.width * level.length / 256;
			super.placeVeins(veinCount, Tile.diamondore.id);
			progressListener.setProgress(100);
		}

		if(properties.hasLiquids.getValue()) {
			progressListener.setText("Drowning...");
			progressListener.setProgress(0);
			super.floodFillWater();
			progressListener.setProgress(100);
			progressListener.setText("Erupting...");
			progressListener.setProgress(0);
			super.floodFillLava();
			progressListener.setProgress(100);
		}

		if(properties.hasSediment.getValue()) {
			progressListener.setText("Sedimenting...");
			progressListener.setProgress(0);
			super.placeSandAndGravel(surfaceHeights, super.createNoiseMap(8));
		}

		if(properties.hasPlants.getValue()) {
			progressListener.setText("Lumbering...");
			progressListener.setProgress(0);
			super.placeTreesAndFlowers(surfaceHeights, super.createNoiseMap(8));
			progressListener.setProgress(100);
		}
	}
}
