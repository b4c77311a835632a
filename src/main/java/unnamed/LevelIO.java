/*
 * Reads and writes level files as a gzip stream made of three int dimensions, the raw block array,
 * then an optional marker int, a version int and one compound tag with seed, spawn, entities and
 * player state. Loading reads a file with the V1 header as V1, tries this format next and falls
 * back to the headerless layout on an IOException. Every load path removes invalid tiles and
 * computes light depths before returning.
 * Saving always writes version 1, so only older files go through conveyor conversion.
 */
package unnamed;

import com.vallabex.game.level.tile.Tile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LevelIO {
	/**
	 * Both clock fields start at the construction time and are set together again by reset.
	 */
	public long startMillis = 0;
	public long lastMillis = 0;
	public long mark = 0;

	public LevelIO() {
		this.lastMillis = System.currentTimeMillis();
		this.startMillis = this.lastMillis;
	}

	public final void reset() {
		this.lastMillis = System.currentTimeMillis();
		this.startMillis = this.lastMillis;
	}

	/**
	 * Replaces every block with value 23 above the bottom layer by a conveyor variant chosen from
	 * the block beneath: stone gives right, dirt gives left, wood plank gives backward, and
	 * anything else gives the plain conveyor. Build tools in the hotbar and inventory that hold 23
	 * become plain conveyors.
	 */
	private static void fixConveyors(Level3 level) {
		int y;
		int x;
		int z;
		// y starts at 1 because each cell looks one layer down. The index is x + width * (z +
		// length * y); with width 4 and length 3, cell (x 2, y 1, z 1) is at 2 + 4 * (1 + 3) = 18,
		// and the cell below it is at 2 + 4 * 1 = 6.
		for (y = 1; y < level.height; ++y) {
			for (z = 0; z < level.length; ++z) {
				for (x = 0; x < level.width; ++x) {
					if (level.blocks[x + level.width * (z + level.length * y)] == 23) {
						Byte below = Byte.valueOf(level.blocks[x
								+ level.width
								* (z + level.length * (y - 1))]);
						if (below.byteValue() == Tile.stone.id) {
							level.blocks[x + level.width
									* (z + level.length * y)] = (byte) Tile.conveyor_right.id;
						} else if (below.byteValue() == Tile.dirt.id) {
							level.blocks[x + level.width
									* (z + level.length * y)] = (byte) Tile.conveyor_left.id;
						} else if (below.byteValue() == Tile.woodplank.id) {
							level.blocks[x + level.width
									* (z + level.length * y)] = (byte) Tile.conveyor_backward.id;
						} else {
							level.blocks[x + level.width
									* (z + level.length * y)] = (byte) Tile.conveyor.id;
						}
					}
				}
			}
		}

		Tool[] toolList = level.player.hotbar;
		z = toolList.length;

		for (x = 0; x < z; ++x) {
			Tool tool;
			if ((tool = toolList[x]) instanceof BuildTool
					&& ((BuildTool) tool).blockId == 23) {
				((BuildTool) tool).blockId = Tile.conveyor.id;
			}
		}

		// The inventory can be null, and it is skipped then.
		if (level.player.inventory != null) {
			toolList = level.player.inventory;
			z = toolList.length;

			for (x = 0; x < z; ++x) {
				Tool tool;
				if ((tool = toolList[x]) instanceof BuildTool
						&& ((BuildTool) tool).blockId == 23) {
					((BuildTool) tool).blockId = Tile.conveyor.id;
				}
			}
		}

	}

	/**
	 * Returns the level, or null if neither the current format nor a legacy format can be read. An
	 * IOException from the current reader falls back to loadLegacy, which reopens the file itself;
	 * any other exception gives null directly.
	 */
	public static Level3 load(File f) {
		FileInputStream in = null;

		Level3 result;
		if ((result = loadV1(f)) != null) {
			return result;
		}
		try {
			Level3 level;
			(level = readLevel(in = new FileInputStream(f))).removeInvalidTiles();
			level.calcLightDepths();
			return level;
		} catch (IOException e) {
			e.printStackTrace();
			result = loadLegacy(f);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns true once writeLevel completes and false on any exception; the file stream is closed
	 * in both cases.
	 */
	public static boolean save(Level3 level, File f) {
		FileOutputStream out = null;

		boolean saved;
		try {
			writeLevel(level, out = new FileOutputStream(f));
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return saved;
	}

	/**
	 * Reads the file as a gzip dump with no header of exactly 256 x 64 x 256 = 4,194,304 block
	 * bytes, and returns null if fewer are present. load has already tried the V1 layout.
	 */
	private static Level3 loadLegacy(File f) {
		Level3 result;
		DataInputStream in = null;

		try {
			in = new DataInputStream(new GZIPInputStream(
					new FileInputStream(f)));

			Level3 level = new Level3();
			level.width = 256;
			level.height = 64;
			level.length = 256;
			level.blocks = new byte[level.width * level.height
					* level.length];
			in.readFully(level.blocks);
			convertBlocks(level);
			level.removeInvalidTiles();
			level.calcLightDepths();
			return level;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Remaps stored values 6, 8, 9, 10 and 11 in place to the current plant, water, still water,
	 * lava and still lava ids; all other values are left as they are.
	 */
	private static void convertBlocks(Level3 level) {
		for (int i = 0; i < level.blocks.length; ++i) {
			switch (level.blocks[i]) {
			case 6:
				level.blocks[i] = (byte) Tile.plant.id;
				break;
			default:
				break;
			case 8:
				level.blocks[i] = (byte) Tile.water.id;
				break;
			case 9:
				level.blocks[i] = (byte) Tile.stillwater.id;
				break;
			case 10:
				level.blocks[i] = (byte) Tile.lava.id;
				break;
			case 11:
				level.blocks[i] = (byte) Tile.stilllava.id;
			}
		}

	}

	/**
	 * Returns null when the first int of the unzipped data is not the expected header value, or
	 * when reading fails. After the header it skips a byte, two UTF strings and a long, then reads
	 * width, length and height as shorts in that order before the blocks.
	 */
	private static Level3 loadV1(File f) {
		DataInputStream in = null;

		Level3 result;
		try {
			if ((in = new DataInputStream(new GZIPInputStream(
					new FileInputStream(f)))).readInt() != 656127880) {
				return null;
			}

			in.readByte();
			in.readUTF();
			in.readUTF();
			in.readLong();
			Level3 level;
			(level = new Level3()).width = in.readShort();
			level.length = in.readShort();
			level.height = in.readShort();
			level.blocks = new byte[level.width * level.height * level.length];
			in.readFully(level.blocks);
			convertBlocks(level);
			level.removeInvalidTiles();
			level.calcLightDepths();
			return level;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * Dimensions are stored as ints but cast to short, and the block array is sized width * height
	 * * length, for example 256 * 64 * 256 = 4,194,304 bytes. Everything after the blocks is
	 * optional: an EOFException or FormatException there still returns the level with its blocks
	 * filled.
	 */
	private static Level3 readLevel(InputStream in) throws IOException {
		DataInputStream dataIn = new DataInputStream(new GZIPInputStream(in));
		Level3 level = new Level3();
		level.width = (short) dataIn.readInt();
		level.length = (short) dataIn.readInt();
		level.height = (short) dataIn.readInt();
		level.blocks = new byte[level.width * level.height * level.length];

		dataIn.readFully(level.blocks);

		try {
			// A different marker means no extra data follows, so only the blocks are returned.
			if (dataIn.readInt() != 1128418390) {
				return level;
			}

			int version;
			if ((version = dataIn.readInt()) > 1) {
				System.out.println("Version is newer! Might have problems loading!");
			}

			Tag tag;
			if ((tag = Tag.readTag(dataIn)) instanceof CompoundTag) {
				CompoundTag ctag = (CompoundTag) tag;
				Long longValue = Long.valueOf(-1L);
				Tag seedTag;
				// Seed defaults to -1 when the entry is missing or is not a LongTag.
				level.seed = (seedTag = ctag.get("seed")) != null
						&& seedTag instanceof LongTag ? (Long) seedTag.value
						: longValue;
				level.hasBounds = ctag.getBoolean("hasBounds", Boolean.valueOf(false));
				// Spawn values are read only when the spawnset flag is true,
				// and ys defaults to 128 above the level height.
				level.spawnSet = ctag.getBoolean("spawnset", Boolean.valueOf(false));
				if (level.spawnSet) {
					level.spawnX = ctag.getFloat("xs",Float.valueOf(0.0F));
					level.spawnY = ctag.getFloat("ys", Float.valueOf(level.height + 128.0F));
					level.spawnZ = ctag.getFloat("zs", Float.valueOf(0.0F));
					level.spawnYaw = ctag.getFloat("rxs", Float.valueOf(0.0F));
					level.spawnPitch = ctag.getFloat("rys", Float.valueOf(0.0F));
				}

				if (ctag.hasType("entities", ListTag.class)) {
					for (Object o : (ListTag) ctag.get("entities")) {
						CompoundTag entityTag;
						int id;
						// An entity needs a non-negative id, and only ids below 6 are created;
						// other entries are skipped without notice.
						if (o instanceof CompoundTag
								&& (id = (entityTag = (CompoundTag) o).getInt("id", Integer.valueOf(-1))) >= 0) {
							if (id < EntityRegistry.types.length) {
								try {
									boolean hasReadData = true;
									PhysicsEntity entity;
									(entity = EntityRegistry.create(id, level)).x = entityTag
											.getFloat("x", Float.valueOf(0.0F));
									// Loaded y gets 0.2 added to the stored value, as the player
									// does below.
									entity.y = entityTag
											.getFloat("y", Float.valueOf(level.height + 128.0F)) + 0.2F;
									entity.z = entityTag.getFloat("z", Float.valueOf(0.0F));
									entity.yaw = entityTag.getFloat("rx", Float.valueOf(0.0F));
									entity.pitch = entityTag.getFloat("ry", Float.valueOf(0.0F));
									entity.velocityX = entityTag.getFloat("xd", Float.valueOf(0.0F));
									entity.velocityY = entityTag.getFloat("yd",Float.valueOf(0.0F));
									entity.velocityZ = entityTag.getFloat("zd",Float.valueOf(0.0F));
									entity.onGround = entityTag.getBoolean("ground", Boolean.valueOf(false));
									if (entityTag.hasType("xt", CompoundTag.class)) {
										hasReadData = entity.readData((CompoundTag) entityTag.get("xt"));
									}

									// An entity whose readData returns false is dropped; an
									// exception while building one is printed and only that entity
									// is lost.
									if (hasReadData) {
										level.entities.add(entity);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				if (ctag.hasType("player", CompoundTag.class)) {
					CompoundTag playerTag = (CompoundTag) ctag.get("player");
					Player player;
					(player = new Player(level)).x = playerTag.getFloat("x",
							0.0F);
					player.y = playerTag.getFloat("y",
							level.height + 128.0F) + 0.2F;
					player.z = playerTag.getFloat("z", 0.0F);
					player.yaw = playerTag.getFloat("rx", 0.0F);
					player.pitch = playerTag.getFloat("ry", 0.0F);
					player.velocityX = playerTag.getFloat("xd", 0.0F);
					player.velocityY = playerTag.getFloat("yd", 0.0F);
					player.velocityZ = playerTag.getFloat("zd", 0.0F);
					player.onGround = playerTag.getBoolean("ground",
							false);
					player.selectedSlot = playerTag.getInt("hotbaridx", 0);
					ListTag hottag;
					int len;
					if (playerTag.hasType("hotbar", ListTag.class)
							&& (len = (hottag = (ListTag) playerTag
									.get("hotbar")).size()) > 0) {
						// The hotbar is sized from the stored list. End tags give empty slots, and
						// so do unknown binIds and failed tool loads, because new array slots
						// start null.
						player.hotbar = new Tool[len];

						for (int i = 0; i < player.hotbar.length; ++i) {
							Tag t;
							if ((t = (Tag) ((ArrayList) hottag.value).get(i)).isEnd()) {
								player.hotbar[i] = null;
							} else if (t instanceof CompoundTag) {
								try {
									CompoundTag ct;
									int typeid;
									if ((typeid = (ct = (CompoundTag) t)
											.getInt("binId", -1)) >= 0 && ToolType.fromId(typeid) != null) {
										Tool tool;
										(tool = ToolType
												.createTool(ToolType
														.fromId(typeid)))
												.load(ct);
										player.hotbar[i] = tool;
									}
								} catch (Exception e) {
									e.printStackTrace();
									player.hotbar[i] = null;
								}
							}
						}
					}

					// Conveyor conversion runs only when a player tag exists and the version is
					// not 1.
					if (version != 1) {
						fixConveyors(level);
					}
				}
			}
		} catch (EOFException e) {
			System.out.println("Legacy format detected");
		} catch (FormatException e) {
			System.out.println("Error parsing main level data, returning bare level info");
			e.printStackTrace();
		}

		return level;
	}

	private static boolean writeLevel(Level3 level, OutputStream out)
			throws IOException {
		GZIPOutputStream gzipOut = new GZIPOutputStream(out);
		DataOutputStream dataOut = new DataOutputStream(gzipOut);
		dataOut.writeInt(level.width);
		dataOut.writeInt(level.length);
		dataOut.writeInt(level.height);
		dataOut.write(level.blocks);
		dataOut.writeInt(1128418390);
		dataOut.writeInt(1);
		CompoundTag ctag = new CompoundTag();
		ctag.put("seed", new LongTag(Long.valueOf(level.seed)));
		ctag.putBoolean("hasBounds", level.hasBounds);
		ctag.putBoolean("spawnset", level.spawnSet);
		if (level.spawnSet) {
			System.out.println("Spawn set!");
			ctag.putFloat("xs", level.spawnX);
			ctag.putFloat("ys", level.spawnY);
			ctag.putFloat("zs", level.spawnZ);
			ctag.putFloat("rxs", level.spawnYaw);
			ctag.putFloat("rys", level.spawnPitch);
		}

		ListTag entities = new ListTag();
		// An entity's stored id is the index of its class in EntityRegistry.types; classes not in
		// that array are not saved.
		List<?> ids = Arrays.asList(EntityRegistry.types);

		for (PhysicsEntity e : level.entities) {
			int id;
			if ((id = ids.indexOf(e.getClass())) >= 0) {
				CompoundTag entityTag;
				(entityTag = new CompoundTag()).putInt("id", id);
				entityTag.putFloat("x", e.x);
				entityTag.putFloat("y", e.y);
				entityTag.putFloat("z", e.z);
				entityTag.putFloat("rx", e.yaw);
				entityTag.putFloat("ry", e.pitch);
				entityTag.putFloat("xd", e.velocityX);
				entityTag.putFloat("yd", e.velocityY);
				entityTag.putFloat("zd", e.velocityZ);
				entityTag.putBoolean("ground", e.onGround);
				CompoundTag data = new CompoundTag();
				e.writeData(data);
				entityTag.put("xt", data);
				entities.add(entityTag);
			}
		}

		ctag.put("entities", entities);
		// The player tag is built from level.player and is written only when that is non-null.
		if (level.player != null) {
			CompoundTag ptag;
			(ptag = new CompoundTag()).putFloat("x", level.player.x);
			ptag.putFloat("y", level.player.y);
			ptag.putFloat("z", level.player.z);
			ptag.putFloat("rx", level.player.yaw);
			ptag.putFloat("ry", level.player.pitch);
			ptag.putFloat("xd", level.player.velocityX);
			ptag.putFloat("yd", level.player.velocityY);
			ptag.putFloat("zd", level.player.velocityZ);
			ptag.putBoolean("ground", level.player.onGround);
			ptag.putInt("hotbaridx", level.player.selectedSlot);
			ListTag hotbartag = new ListTag();

			Tool[] tools = level.player.hotbar;
			int count = tools.length;

			for (int i = 0; i < count; ++i) {
				Tool t;
				if ((t = tools[i]) == null) {
					// A null slot is written as an EndTag so that later tools keep their positions
					// when read back.
					hotbartag.add(new EndTag());
				} else {
					CompoundTag binTag;
					(binTag = new CompoundTag()).putInt("binId",
							t.kind.typeId);
					t.save(binTag);
					hotbartag.add(binTag);
				}
			}

			ptag.put("hotbar", hotbartag);
			ctag.put("player", ptag);
		}

		ctag.write(dataOut);
		// finish writes the gzip trailer without closing the caller's stream; dataOut is never
		// closed, so without this call the file would be cut short.
		gzipOut.finish();
		return true;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 64 lowercase hex
	 * characters.
	 */
	public static String sha256Hex(String toHash) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(
					toHash.getBytes());
			StringBuilder hexString = new StringBuilder(2 * hash.length);

			for (int i = 0; i < hash.length; ++i) {
				String hex;
				// 255 & turns a signed byte into 0..255, so -1 becomes ff; single-digit results
				// get a leading zero, so 10 becomes 0a.
				if ((hex = Integer.toHexString(255 & hash[i])).length() == 1) {
					hexString.append('0');
				}

				hexString.append(hex);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a string of the given length from 62 letters and digits using SecureRandom; a length
	 * of zero or less gives an empty string.
	 */
	public static String randomString(int length) {
		SecureRandom random = new SecureRandom();
		String chars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
		String str = "";

		for (int l = 0; l < length; ++l) {
			str = str + chars.charAt(random.nextInt(chars.length()));
		}

		return str;
	}
}
