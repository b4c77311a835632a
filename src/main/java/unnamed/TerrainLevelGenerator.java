/*
 * Fills a level's block array in stages, reporting each stage's message and percentage through
 * progressListener. Four octave noises set each column's surface height and the thickness of its
 * dirt layer. Every cell is then filled with stone, dirt, grass or 0. Caves, ores, water and lava,
 * sand and gravel, and flowers follow only when the matching GenProperties flag is set. The
 * heightMap built early is handed to the sediment and flower steps.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;

public final class TerrainLevelGenerator extends TerrainGenerator
{
	public TerrainLevelGenerator(Level3 level, LevelSource levelSource, GenProperties properties)
	{
		super(level, levelSource, properties);
		// Caps the generated column height at 64 layers; generate() lowers it further to the
		// level's own height.
		this.height = 64;
	}

	@Override
	public final void generate()
	{
		//Raising the land
		progressListener.setTitle("Generating Level...");
		progressListener.setMessage("Raising...");

		//Generate the heightmaps
		progressListener.setProgress(0);
		OctaveNoise hillHeightNoise = new OctaveNoise(8, level.random);
		progressListener.setProgress(25);
		OctaveNoise mountainHeightNoise = new OctaveNoise(6, level.random);
		progressListener.setProgress(50);
		OctaveNoise cliffHeightNoise = new OctaveNoise(10, level.random);
		progressListener.setProgress(75);
		OctaveNoise sedimentNoise = new OctaveNoise(8, level.random);
		progressListener.setProgress(100);

		//Cracking the land
		progressListener.setMessage("Cracking...");
		progressListener.setProgress(0);
		// A level shorter than 64 layers limits the height, so the tiling loop never indexes past
		// the block array.
		this.height = Math.min(level.height, this.height);

		short[] heightMap = new short[level.width * level.length];
		short[] sandMap = new short[level.width * level.length];

		//Build the height and sediment maps
		for(int y = 0; y < level.length; ++y)
		{
			for(int x = 0; x < level.width; ++x)
			{
				progressListener.setProgress((int) (((float) (x + level.width * y) / (level.width * level.length)) * 100.0F));
				//Generating heights
				int hillHeight = (short) hillHeightNoise.noise2(x, y) / 4;
				int mountainHeight = (short) mountainHeightNoise.noise2(x, y) / 10;
				short cliffHeight = (short) cliffHeightNoise.noise2(x, y);
				if(hillHeight > mountainHeight)
				{
					mountainHeight = hillHeight;
				}
				// Strongly negative cliff noise replaces the height with the absolute hill height;
				// below -64 it is then negated, carving a drop.
				if(cliffHeight < -32)
				{
					mountainHeight = Math.abs(hillHeight);
				}
				if(cliffHeight < -64)
				{
					mountainHeight = -mountainHeight;
				}
				//Creating the terrain
				int h = mountainHeight + waterLevel;
				if(h <= 0)
				{
					// A non-positive height wraps to the top of the column; for example, with
					// height 64, h = -5 becomes 58.
					h = height + h - 1;
				}
				heightMap[x + level.width * y] = (short) h;
				// The byte cast keeps the sediment value within -128..127 before it is stored in
				// the short array.
				sandMap[x + level.width * y] = (byte) sedimentNoise.noise2(x, y);
			}
		}

		//Tiling the land
		progressListener.setMessage("Tiling...");
		progressListener.setProgress(0);
		for(int z = 0; z < this.height; ++z)
		{
			for(int y = 0; y < level.length; ++y)
			{
				for(int x = 0; x < level.width; ++x)
				{
					progressListener.setProgress((int) (((float) (x + level.width * (y + level.length * z)) / (this.height * level.width * level.length)) * 100.0F));
					int blockType = 0;
					// The dirt depth is |(sand + 32) / 16| + 2. For example, sand 0 gives stone
					// below h - 4, and sand -128 gives stone below h - 8.
					if (z < heightMap[x + level.width * y] - Math.abs((sandMap[x + level.width * y] + 32)/16) - 2)
					{
						blockType = Tile.stone.id;
					}
					else if (z < heightMap[x + level.width * y])
					{
						blockType = Tile.dirt.id;
					}
					else if (z == heightMap[x + level.width * y])
					{
						//Below the water level, the surface on the map border stays empty
						if(z >= waterLevel)
						{
							blockType = Tile.grass.id;
						}
						else if(!(x == 0 || y == 0 || x == (level.width - 1) || y == (level.length - 1)))
						{
							blockType = Tile.grass.id;
						}
					}
					// Blocks are indexed x first, then y, then layer z; cells above the surface
					// stay 0.
					level.blocks[x + level.width * (y + level.length * z)] = (byte) blockType;
				}
			}
		}
		progressListener.setProgress(100);

		//Carve caves
		if (properties.hasCaves.getValue())
		{
			progressListener.setMessage("Carving...");
			// One cave per 1024 cells, kept within 1..64; for example, a 128x128 level gets 16.
			int caveCount = Math.max(1, Math.min(64, (level.width * level.length) >> 10));
			carveCaves(caveCount);
			progressListener.setProgress(100);
		}

		//Place ores
		if (properties.hasOres.getValue())
		{
			progressListener.setMessage("Oreing...");
			// Rarer ores get fewer veins; for example, a 256x256 level gets 2048 coal and 256
			// diamond veins.
			placeVeins(level.width * level.length / 32, Tile.coalore.id);
			placeVeins(level.width * level.length / 64, Tile.ironore.id);
			placeVeins(level.width * level.length / 128, Tile.goldore.id);
			placeVeins(level.width * level.length / 256, Tile.diamondore.id);
			progressListener.setProgress(100);
		}


		if (properties.hasLiquids.getValue())
		{
			progressListener.setMessage("Drowning...");
			progressListener.setProgress(0);
			floodFillWater();
			progressListener.setProgress(100);

			progressListener.setMessage("Erupting...");
			progressListener.setProgress(0);
			floodFillLava();
			progressListener.setProgress(100);
		}


		if (properties.hasSediment.getValue())
		{
			progressListener.setMessage("Sedimenting...");
			progressListener.setProgress(0);
			short[] walkerNoise = createNoiseMap(8);
			placeSandAndGravel(heightMap, walkerNoise);
		}

		if (properties.hasPlants.getValue())
		{
			progressListener.setMessage("Lumbering...");
			progressListener.setProgress(0);
			short[] walkerNoise = createNoiseMap(8);
			placeTreesAndFlowers(heightMap, walkerNoise);
			progressListener.setProgress(100);
		}
	}
}
