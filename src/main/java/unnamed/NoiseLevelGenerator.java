/*
 * Builds a terrain level from layered octave noise, then runs optional passes. generate samples
 * four width-by-length noise maps and turns each column into a surface height. It fills every cell
 * of level.blocks with stone, dirt, grass or air around that height. Then, as the GenProperties
 * flags allow, it carves caves, seeds ore veins, floods water and lava, lays sediment and places
 * plants, reporting progress all along. Each column's height minus one is kept in surfaceHeights
 * and passed to the sediment and plant passes.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;

public final class NoiseLevelGenerator extends TerrainGenerator {
	public NoiseLevelGenerator(Level3 level, LevelSource lvlSrc, GenProperties properties) {
		super(level, lvlSrc, properties);
	}

	@Override
	public final void generate() {
		progressListener.setTitle("Generating Level...");
		byte[] heightNoise = null;
		byte[] roughness = null;
		{
			progressListener.setText("Raising...");
			// Eight octaves give the base height; sampleNoise reports progress from 0 to 50.
			heightNoise = sampleNoise(8, 0);
		}
		{
			// Six octaves give the roughness that caps the height below; progress runs from 50 to
			// 100.
			roughness = sampleNoise(6, 50);
		}
		byte[] flipNoise = null;
		{
			progressListener.setText("Cracking...");
			progressListener.setProgress(0);
			// This map only decides, per column, whether the height is flipped below the midline.
			flipNoise = sampleNoise(8, 0);
		}
		byte[] elevationMap;
		{
			OctaveNoise noise = new OctaveNoise(8, level.random);
			elevationMap = new byte[level.width * level.length];

			for(int y1 = 0; y1 < level.length; ++ y1) {
				for(int x1 = 0; x1 < level.width; ++x1) {
					// Casting the float sum to byte goes through int and keeps the low 8 bits, so
					// large noise values wrap around instead of saturating.
					elevationMap[x1 + y1 * level.width] = (byte) (noise.noise2(x1, y1));
					// Progress for this map runs from 50 to 100, as sampleNoise(8, 50) would
					// report it.
					progressListener.setProgress(50 + (int) (((float) (x1 + y1 * level.width)) / ((float) (level.length * level.width)) * 50.0f));
				}
			}
		}
		// One entry per column, holding the top solid layer (terrainLevel - 1) for the sediment
		// and plant passes.
		short[] surfaceHeights = new short[level.length * level.width];
		progressListener.setProgress(0);
		{
			progressListener.setText("Tiling...");

			// z is the outermost loop, so each column's height is recomputed for every layer; the
			// inputs do not change, so every layer sees the same value.
			for(int z1 = 0; z1 < level.height; ++ z1) {
				for(int y = 0; y < level.length; ++y) {
					for(int x = 0; x < level.width; ++x) {
						progressListener.setProgress((int) (((float) (x + level.width * (y + z1 * level.length))) / ((float) (level.height * level.width * level.length)) * 100.0f));
						int tiledata = 0;

						int h;
						// Integer division truncates toward zero; for example heightNoise 40 gives
						// 10, roughness 50 gives 5, so h becomes 5.
						if((h = heightNoise[x + y * level.width] / 4) > roughness[x + y * level.width] / 10) {
							h = roughness[x + y * level.width] / 10;
						}

						// Columns whose flipNoise value is below 32 get a negative offset, which
						// puts them below half the level height.
						if(flipNoise[x + y * level.width] < 32) {
							h = -h;
						}

						// Wrap heights that overshoot the top back into range
						int terrainLevel;
						// For example, with height 64 and h 40 the level is 72, which exceeds 63,
						// so it becomes 8.
						if((terrainLevel = h + level.height / 2) > level.height - 1) {
							terrainLevel -= level.height;
						}

						if(terrainLevel < 0) {
							// Negative levels are rebuilt from the base noise; for example
							// heightNoise -100 at height 64 gives -12 + 32 = 20, and the result is
							// at least 1.
							terrainLevel = Math.max(1, heightNoise[x + y * level.width] / 8 + level.height / 2);
						}

						surfaceHeights[x + y * level.width] = (short) (terrainLevel - 1);
						// With terrainLevel 20, dirt fills up to z 18 and grass sits only at z 19;
						// the max calls keep at least one dirt layer and one grass layer near the
						// bottom.
						int dirtDepth = Math.max(2, terrainLevel - 1);
						int grassDepth = Math.max(1, terrainLevel);
						// (elevation + 64) / 8 ranges from -8 to 23 for a byte, so stone stops 2
						// to 25 layers under the surface; elevation 0 with terrainLevel 20 gives
						// 10.
						int stoneDepth = terrainLevel - Math.abs((elevationMap[x + y * level.width] + 64) / 8) - 2;
						if(z1 < stoneDepth) {
							tiledata = Tile.stone.id;
						} else if(z1 < dirtDepth) {
							tiledata = Tile.dirt.id;
						} else if(z1 < grassDepth) {
							tiledata = Tile.grass.id;
						}

						// Layout is x fastest, then y, then z, so one layer takes width * length
						// bytes; cells above the grass are written as 0.
						level.blocks[x + y * level.width + level.width * level.length * z1] = (byte) tiledata;
					}
				}
			}
		}

		{
			System.gc();
			int veinCount;
			if(properties.hasCaves.getValue()) {
				progressListener.setProgress(100);
				progressListener.setText("Carving...");
				// Always 64 caves, whatever the map size.
				carveCaves(64);
				progressListener.setProgress(100);
			}

			if(properties.hasOres.getValue()) {
				progressListener.setText("Oreing...");
				// A 256 by 256 map gets 2048 coal, 1024 iron, 512 gold and 256 diamond veins.
				veinCount = level.width * level.length / 32;
				placeVeins(veinCount, Tile.coalore.id);
				veinCount = level.width * level.length / 64;
				placeVeins(veinCount, Tile.ironore.id);
				veinCount = level.width * level.length / 128;
				placeVeins(veinCount, Tile.goldore.id);
				veinCount = level.width * level.length / 256;
				placeVeins(veinCount, Tile.diamondore.id);
				progressListener.setProgress(100);
			}

			if(properties.hasLiquids.getValue()) {
				progressListener.setText("Drowning...");
				progressListener.setProgress(0);
				// Water is filled before lava.
				floodFillWater();
				progressListener.setProgress(100);
				progressListener.setText("Erupting...");
				progressListener.setProgress(0);
				floodFillLava();
				progressListener.setProgress(100);
			}

			if(properties.hasSediment.getValue()) {
				progressListener.setText("Sedimenting...");
				progressListener.setProgress(0);
				// Sediment uses the per-column top layers and a fresh eight-octave noise map.
				placeSandAndGravel(surfaceHeights, super.createNoiseMap(8));
			}

			if(properties.hasPlants.getValue()) {
				progressListener.setText("Lumbering...");
				progressListener.setProgress(0);
				placeTreesAndFlowers(surfaceHeights, super.createNoiseMap(8));
				progressListener.setProgress(100);
			}

		}
	}
	
	// Samples octave noise over the map; progress runs from progressStart to progressStart + 50
	private byte[] sampleNoise(int octaveCount, int progressStart) {
		OctaveNoise noise = new OctaveNoise(octaveCount, level.random);
		// One byte per column, indexed x + y * width; narrowing the float to byte wraps large
		// values.
		byte[] map = new byte[level.width * level.length];

		for(int y = 0; y < level.length; ++y) {
			for(int x = 0; x < level.width; ++x) {
				map[x + y * level.width] = (byte) (noise.noise2(x, y));
				progressListener.setProgress(progressStart + (int) (((float) (x + y * level.width)) / ((float) (level.length * level.width)) * 50.0f));
			}
		}
		
		return map;
	}

	@Override
	protected final void carveCaves(int caves) {
		// Each cave is a random walk of 150 to 299 steps that starts at a random cell with each
		// direction component from -1 to 1.
		for(int k = 0; k < caves; ++k) {
			progressListener.setProgress((int) (k / (float) caves * 100.0f));
			int length = level.random.nextInt(150) + 150;
			float xx = level.random.nextInt(level.width);
			float yy = level.random.nextInt(level.height);
			float zz = level.random.nextInt(level.length);
			int xa = level.random.nextInt(3) - 1;
			int ya = level.random.nextInt(3) - 1;
			int za = level.random.nextInt(3) - 1;
			int radius = 3;

			while(length > 0) {
				-- length;
				float substeps;
				// substeps is the largest absolute step, and the segment is cut into that many unit
				// substeps so no cell is skipped; for example (4, 1, -2) moves by (1, 0.25, -0.5)
				// four times.
				if((substeps = Math.max(Math.abs(xa), Math.max(Math.abs(ya), Math.abs(za)))) != 0.0f) {
					float xd = xa / substeps;
					float yd = ya / substeps;
					float zd = za / substeps;

					// A zero direction carves nothing this step but still turns below.
					for(int s = 0; (float) s < substeps; ++s) {
						xx += xd;
						yy += yd;
						zz += zd;
						carveSphere((int) xx, (int) yy, (int) zz, radius);
					}
				}

				// Each component is jittered by -2 to 2, and a component whose jitter is 0
				// reverses instead.
				int xar = level.random.nextInt(5) - 2;
				int yar = level.random.nextInt(5) - 2;
				int zar = level.random.nextInt(5) - 2;
				int xax = xa + xar;
				int yax = ya + yar;
				int zax = za + zar;
				if(xar == 0) {
					xax = -xax;
				}

				if(yar == 0) {
					yax = -yax;
				}

				if(zar == 0) {
					zax = -zax;
				}

				// Vertical speed is clamped to 3, horizontal speed to 5, so caves wander more
				// sideways than up or down.
				xa = Math.max(-5, Math.min(5, xax));
				ya = Math.max(-3, Math.min(3, yax));
				za = Math.max(-5, Math.min(5, zax));
				// The radius drifts by -1, 0 or +1 per step and stays between 1 and 4.
				radius += level.random.nextInt(3) - 1;
				if(radius <= 0) {
					radius = 1;
				} else if(radius > 4) {
					radius = 4;
				}
			}
		}

	}

	// Clears stone inside the sphere, keeping clear of the map's borders
	private void carveSphere(int cx, int cy, int cz, int r) {
		// minY and maxY are the vertical bounds; the upper bounds on every axis are
		// exclusive, so the box scanned runs from c - r to c + r - 1.
		int minY = Math.max(cy - r, 1);
		int maxY = Math.min(cy + r, level.height - 1);

		int x;
		// Starting at 1 and stopping before size - 2 keeps the outer layer of columns and the
		// bottom layer uncarved.
		for(int z = Math.max(cz - r, 1); z < Math.min(cz + r, level.length - 2); ++z) {
			for(x = Math.max(cx - r, 1); x < Math.min(cx + r, level.width - 2); ++x) {
				for(int y = minY; y < maxY; ++y) {
					if(this.isInsideSphere(cx, cy, cz, x, y, z, r)) {
						int index = x + z * level.width + level.width * level.length * y;
						// Only stone is cleared, so dirt, grass and anything already placed stay.
						if(level.blocks[index] == Tile.stone.id) {
							level.blocks[index] = 0;
						}
					}
				}
			}
		}

	}

	@Override
	protected final boolean isInsideSphere(int x1, int y1, int z1, int x2, int y2, int z2, int radius) {
		double dist = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
		// The strict comparison leaves points exactly at the radius solid; radius 1 clears only
		// the centre cell.
		return dist < radius;
	}
}
