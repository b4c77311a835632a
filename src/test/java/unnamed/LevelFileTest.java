/*
 * Level files: LevelIO save and load (blocks, seed, spawn, entities, player), the older layouts,
 * corrupt files, LevelLoader for plugins, and the tags the files are made of.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.abstraction.LevelLoader;
import com.vallabex.game.level.tile.Tile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class LevelFileTest {
	/**
	 * JUnit supplies a fresh temporary directory for each test.
	 */
	@TempDir
	File dir;

	/**
	 * The interface lets a lambda write raw bytes even though the writes can throw IOException.
	 */
	interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	File gzip(String name, Body body) throws IOException {
		File file = new File(dir, name);
		// Closing the stream finishes the GZIP trailer before LevelIO reads the file.
		try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			body.write(out);
		}
		return file;
	}

	/** 8 wide, 4 high, 6 long: a stone floor and dynamite at (5, 1, 2). */
	static Level3 level() {
		Level3 level = new Level3();
		level.width = 8;
		level.height = 4;
		level.length = 6;
		level.blocks = new byte[8 * 4 * 6];
		// With index x + 8 * (z + 6 * y), indices 0..47 are exactly the y = 0 layer.
		for (int i = 0; i < 8 * 6; i++) {
			level.blocks[i] = (byte) Tile.stone.id;
		}
		// 5 + 8 * (2 + 6 * 1) = 69, which is cell (5, 1, 2), on top of the floor.
		level.blocks[5 + 8 * (2 + 6 * 1)] = (byte) Tile.dynamite.id;
		return level;
	}

	static byte[] bytes(Tag<?> tag) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		tag.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/**
	 * This sets the value of tags made with no-argument constructors, all inline.
	 */
	static <T> Tag<T> with(Tag<T> tag, T value) {
		tag.value = value;
		return tag;
	}

	/**
	 * Entity state is compared through the bytes writeData produces.
	 */
	static byte[] data(PhysicsEntity entity) throws IOException {
		CompoundTag tag = new CompoundTag();
		entity.writeData(tag);
		return bytes(tag);
	}

	@Test
	void saveThenLoadKeepsBlocksSeedSpawnEntitiesAndPlayer() throws IOException {
		Level3 level = level();
		level.seed = 987654321L;
		level.spawnSet = true;
		level.spawnX = 3.5f;
		level.spawnY = 2f;
		level.spawnZ = 4.5f;
		level.spawnYaw = 90f;
		level.spawnPitch = -10f;
		Sign sign = new Sign(level);
		sign.setPosition(2.5f, 1.01f, 3.5f);
		level.entities.add(sign);
		level.entities.add(new DynamiteEntity(level, Tile.dynamite, 6, 2, 3, 77));
		Player player = new Player(level);
		player.setPosition(4f, 3f, 5f);
		player.selectedSlot = 4;
		player.hotbar[0] = new BuildTool(Tile.goldblock.id);
		// The empty slot must come back as null.
		player.hotbar[1] = null;
		player.hotbar[8] = new RocketTool();
		File file = new File(dir, "level.dat");

		assertTrue(LevelIO.save(level, file));
		Level3 loaded = LevelIO.load(file);

		assertEquals(List.of(8, 4, 6), List.of((int) loaded.width, (int) loaded.height, (int) loaded.length));
		assertArrayEquals(level.blocks, loaded.blocks);
		assertEquals(987654321L, loaded.seed);
		assertTrue(loaded.spawnSet);
		assertEquals(List.of(3.5f, 2f, 4.5f, 90f, -10f),
				List.of(loaded.spawnX, loaded.spawnY, loaded.spawnZ, loaded.spawnYaw, loaded.spawnPitch));
		assertEquals(2, loaded.entities.size());
		for (int i = 0; i < 2; i++) {
			PhysicsEntity before = level.entities.get(i);
			PhysicsEntity after = loaded.entities.get(i);
			assertEquals(before.getClass(), after.getClass());
			// x and z must match exactly; only y is compared with a tolerance.
			assertEquals(List.of(before.x, before.z), List.of(after.x, after.z));
			assertEquals(before.y, after.y, 0.25f); // loading lifts entities by 0.2
			assertArrayEquals(data(before), data(after), "sign text, dynamite tile and fuse");
		}
		Player back = loaded.player;
		// The player's x, z and selected slot must match exactly, while y gets the same tolerance
		// as the entities.
		assertEquals(List.of(4f, 5f, 4), List.of(back.x, back.z, back.selectedSlot));
		assertEquals(3f, back.y, 0.25f);
		assertEquals(Tile.goldblock.id, ((BuildTool) back.hotbar[0]).blockId);
		assertNull(back.hotbar[1]);
		assertInstanceOf(RocketTool.class, back.hotbar[8]);
	}

	@Test
	void olderLayoutsAreStillRead() throws IOException {
		// V1: magic, version, name, creator, creation time, width, length, height, blocks with old ids
		File v1 = gzip("v1.dat", out -> {
			out.writeInt(0x271BB788);
			out.writeByte(1);
			out.writeUTF("");
			out.writeUTF("");
			out.writeLong(0L);
			out.writeShort(8);
			out.writeShort(4);
			out.writeShort(2);
			out.write(new byte[] { 1, 0, 0, 0, 0, 8 }); // 8 was flowing water
			// The zeros pad the block data to 8 * 4 * 2 = 64 bytes.
			out.write(new byte[8 * 4 * 2 - 6]);
		});
		// version 0 with a player: 23 was the conveyor, on stone it becomes the right conveyor
		Level3 level = level();
		// 6 + 8 * (1 + 6 * 1) = 62, which is cell (6, 1, 1), resting on the stone floor.
		level.blocks[6 + 8 * (1 + 6 * 1)] = 23;
		File version0 = gzip("v0.dat", out -> {
			// The dimensions go out as 8, 6, 4, that is, width, length and then height.
			out.writeInt(8);
			out.writeInt(6);
			out.writeInt(4);
			out.write(level.blocks);
			out.writeInt(1128418390);
			out.writeInt(0);
			CompoundTag root = new CompoundTag();
			// The root tag holds an empty player compound, written after the two ints.
			root.put("player", new CompoundTag());
			root.write(out);
		});

		// assertAll reports both layouts even if the first one fails.
		assertAll(() -> {
			Level3 loaded = LevelIO.load(v1);
			assertEquals(List.of(8, 2, 4), List.of((int) loaded.width, (int) loaded.height, (int) loaded.length), "V1");
			assertEquals(Tile.water.id, loaded.getTile(5, 0, 0), "V1 water");
		}, () -> {
			Level3 loaded = LevelIO.load(version0);
			assertNotNull(loaded, "version 0");
			assertEquals(Tile.conveyor_right.id, loaded.getTile(6, 1, 1), "version 0 conveyor");
		});
	}

	@Test
	void corruptFilesGiveNull() throws IOException {
		File text = new File(dir, "text.dat");
		Files.writeString(text.toPath(), "this is not a level");
		File truncated = gzip("truncated.dat", out -> {
			// The header announces 64 cubed cells, but only 100 bytes follow, so reading runs out.
			out.writeInt(64);
			out.writeInt(64);
			out.writeInt(64);
			out.write(new byte[100]);
		});

		assertNull(LevelIO.load(text));
		assertNull(LevelIO.load(truncated));
		assertNull(LevelLoader.loadFile(truncated));
	}

	@Test
	void levelLoaderStoresAndLoadsForPlugins() {
		Level3 base = level();
		base.seed = 42L;
		File file = new File(dir, "plugin.dat");

		// The base level is wrapped twice, in ServerLevel and then in Level, and storeFile must
		// report success.
		assertTrue(LevelLoader.storeFile(file, new Level(new ServerLevel(base))));
		Level loaded = LevelLoader.loadFile(file);

		// Seed, width and the dynamite at (5, 1, 2) from level() must all survive the round trip.
		assertEquals(List.of(42L, 8, Tile.dynamite.id),
				List.of(loaded.getSeed(), (int) loaded.width, loaded.getTile(5, 1, 2)));
	}

	@Test
	void everyTagTypeRoundTrips() {
		ListTag<String> list = new ListTag<>();
		list.add(new StringTag("first line"));
		list.add(new StringTag(""));
		CompoundTag compound = new CompoundTag();
		compound.putInt("tm", 80);
		compound.put("text", list);
		compound.put("inner", new CompoundTag());
		// Values at the edges, such as Long.MIN_VALUE, negative numbers, non-ASCII text and an
		// empty string, check sign and encoding.
		List<Tag<?>> tags = List.of(new BooleanTag(true), new ByteTag((byte) -5), with(new ShortTag(), (short) -1234),
				new IntTag(-70000), with(new CharTag(), 'é'), new LongTag(Long.MIN_VALUE), new FloatTag(2.5f),
				with(new DoubleTag(), Math.PI), new StringTag("Grüße"), with(new ByteArrayTag<>(), new byte[] { 1, 2, -4 }),
				list, compound, new EndTag<>());

		assertAll(tags.stream().map(tag -> (Executable) () -> {
			byte[] written = bytes(tag);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(written));
			// readTag reads the type id itself and picks the tag class from it.
			Tag<?> read = Tag.readTag(in);
			String name = tag.getClass().getSimpleName();
			assertEquals(tag.getClass(), read.getClass(), name);
			assertEquals(0, in.available(), name + " bytes left unread");
			// Writing the read tag again must reproduce the original bytes exactly, which compares
			// values through their encoding.
			assertArrayEquals(written, bytes(read), name);
		}));
	}

	@Test
	void unknownTagIdentifierGivesFormatExceptionAndIsSkipped() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// 99 is written where a type id belongs, followed by the int 3 and exactly three bytes.
		out.writeInt(99);
		out.writeInt(3);
		out.write(new byte[] { 7, 7, 7 });
		new IntTag(5).write(out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		assertThrows(FormatException.class, () -> Tag.readTag(in));
		// The second read returns 5, so the failed read consumed the 3 and its three bytes and
		// left the stream at the IntTag.
		assertEquals(5, Tag.readTag(in).value);
	}
}
