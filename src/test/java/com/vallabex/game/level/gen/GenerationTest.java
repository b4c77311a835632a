/*
 * World generation: the server builds its level from the level-type and seed settings, each
 * GenType fills a plausible seeded world and obeys the feature flags, and type names are parsed.
 */
package com.vallabex.game.level.gen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallabex.game.ServerFixture;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.tile.Tile;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import unnamed.ConsoleProgressListener;
import unnamed.Level3;
import unnamed.LevelIO;
import unnamed.LevelSource;

class GenerationTest {
	/**
	 * The same size is used for width, height and length, giving 262144 cells.
	 */
	static final int SIZE = 64;
	/**
	 * The listener discards all progress, status and name updates.
	 */
	static final LevelSource QUIET = new LevelSource() {
		@Override public void setStatus(String status) {}
		@Override public void setProgress(int progress) {}
		@Override public void setName(String name) {}
	};
	VallaBexServer server;

	@AfterEach
	void stop() {
		if (server != null) {
			server.shutdown();
		}
	}

	static Level3 generate(GenType type, long seed, boolean features) {
		return generate(type, seed, features, QUIET);
	}

	static Level3 generate(GenType type, long seed, boolean features, LevelSource progress) {
		GenProperties properties = new GenProperties();
		properties.width = properties.height = properties.length = SIZE;
		properties.generator = type;
		properties.seed = seed;
		// The five flags are objects, so setValue on each one changes the properties they belong
		// to.
		for (var flag : Arrays.asList(properties.hasCaves, properties.hasOres, properties.hasLiquids,
				properties.hasSediment, properties.hasPlants)) {
			flag.setValue(features);
		}
		return new Level3(properties, progress);
	}

	@Test
	void serverGeneratesTheConfiguredTypeFromItsSeed() throws Exception {
		server = ServerFixture.start("level-type", "Classic", "level-seed", "42");

		assertEquals(42L, server.mainLevel.seed);
		// as saved on creation, before the tick loop changes it
		assertArrayEquals(generate(GenType.CLASSIC, 42L, true).blocks, LevelIO.load(new File("server_level.dat")).blocks);
	}

	@ParameterizedTest
	@EnumSource(GenType.class)
	void eachTypeFillsAPlausibleSeededWorld(GenType type) {
		Level3 level = generate(type, 42L, true);

		long air = 0;
		for (byte tile : level.blocks) {
			air += tile == 0 ? 1 : 0;
		}
		// Air must fill more than a quarter and less than three quarters of the cells: for 64
		// cubed, more than 65536 and fewer than 196608.
		assertTrue(air > level.blocks.length / 4 && air < level.blocks.length * 3 / 4, "air: " + air);
		for (int x = 0; x < SIZE; x++) {
			for (int z = 0; z < SIZE; z++) {
				// Every column must have a solid bottom layer and air in its top layer.
				assertTrue(level.isSolidAt(x, 0, z), "solid ground at " + x + "," + z);
				assertEquals(0, level.getTile(x, SIZE - 1, z), "air at the top of " + x + "," + z);
			}
		}
		assertArrayEquals(level.blocks, generate(type, 42L, true).blocks, "same seed, same world");
		// Seeds 42 and 43 must give different block arrays.
		assertFalse(Arrays.equals(level.blocks, generate(type, 43L, true).blocks), "another seed, another world");
	}

	// Classic Bugged builds every feature whatever the flags say.
	@ParameterizedTest
	@EnumSource(value = GenType.class, names = "CLASSIC_BUGGED", mode = EnumSource.Mode.EXCLUDE)
	void withTheFeatureFlagsOffOnlyPlainTerrainIsBuilt(GenType type) {
		// A TreeSet keeps the ids sorted, which makes the failure message readable.
		Set<Integer> tiles = new TreeSet<>();
		for (byte tile : generate(type, 42L, false).blocks) {
			// The cast keeps the byte's sign, so an id above 127 would show up as a negative
			// number.
			tiles.add((int) tile);
		}

		// no ores, water, lava, sand, gravel, trees or flowers
		assertTrue(Set.of(0, Tile.stone.id, Tile.dirt.id, Tile.grass.id).containsAll(tiles), "tiles: " + tiles);
	}

	@Test
	void classicBuggedGrowsRosesOnTheGrass() {
		Level3 level = generate(GenType.CLASSIC_BUGGED, 42L, true);
		int roses = 0;
		// The loop starts one full layer in, so i - width * length is always the cell directly
		// below; with a size of 64, index 4096 is (0, 1, 0) and its cell below is index 0.
		for (int i = level.width * level.length; i < level.blocks.length; i++) {
			if (level.blocks[i] == Tile.rose.id && level.blocks[i - level.width * level.length] == Tile.grass.id) {
				roses++;
			}
		}
		assertTrue(roses > 0);
	}

	@Test
	void perlin3dReportsCrackingProgressToTheEnd() {
		List<String> log = new CopyOnWriteArrayList<>();
		// The filter records every message, and since add returns true, it still lets every record
		// through.
		VallaBexServer.logger.setFilter(record -> log.add(record.getMessage()));
		try {
			generate(GenType.PERLIN_3D, 42L, false, new ConsoleProgressListener());
		} finally {
			// The filter is cleared even if generation throws, so later tests log normally.
			VallaBexServer.logger.setFilter(null);
		}
		assertTrue(log.contains("Cracking...: 95"), log.toString());
	}

	@Test
	void typesAreFoundByNumberOrNameElseTheDefault() {
		// Numbers, names in any case or with surrounding spaces, enum constant names and the
		// longer display-style name all resolve; "9" gives CURRENT from the one-argument form, and
		// the two-argument form returns its given fallback for an unknown name.
		assertAll(
				() -> assertEquals(GenType.CLASSIC, GenType.fromNameOrId("1")),
				() -> assertEquals(GenType.CLASSIC_BUGGED, GenType.fromNameOrId(" classic bugged ")),
				() -> assertEquals(GenType.PERLIN_3D, GenType.fromNameOrId("PERLIN_3D")),
				() -> assertEquals(GenType.PERLIN_3D, GenType.fromNameOrId("3d perlin (test)")),
				() -> assertEquals(GenType.CURRENT, GenType.fromNameOrId("9")),
				() -> assertEquals(GenType.FLAT, GenType.fromNameOrId("Mountains", GenType.FLAT)));
	}
}
