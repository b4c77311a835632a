/*
 * The wire format: each packet type 0..11 written with sendPacket reads back field for field through
 * the opcode registry, uses up exactly its bytes and reaches its handlePacket overload.
 */
package com.vallabex.game.net.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallabex.game.net.NetworkHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import unnamed.CompoundTag;
import unnamed.Level3;
import unnamed.Sign;

class PacketTest {
	/**
	 * The recorder is a real NetworkHandler whose socket hands out an empty input stream and a
	 * discarding output stream, so no connection is made; each overload records which one ran and
	 * the packet it received.
	 */
	static final class Recorder extends NetworkHandler {
		String overload;
		Packet packet;

		Recorder() throws IOException {
			// The socket is never connected; only its two stream getters are overridden.
			super(new Socket() {
				@Override
				public InputStream getInputStream() {
					return InputStream.nullInputStream();
				}

				@Override
				public OutputStream getOutputStream() {
					return OutputStream.nullOutputStream();
				}
			});
		}

		void got(String name, Packet p) {
			overload = name;
			packet = p;
		}

		/**
		 * The base Packet overload catches anything that is dispatched through the base type.
		 */
		@Override public void handlePacket(Packet p) { got("Packet", p); }
		@Override public void handlePacket(Packet0Identify p) { got("Packet0Identify", p); }
		@Override public void handlePacket(Packet1Ping p) { got("Packet1Ping", p); }
		@Override public void handlePacket(Packet2LevelInit p) { got("Packet2LevelInit", p); }
		@Override public void handlePacket(Packet3LevelDataChunk p) { got("Packet3LevelDataChunk", p); }
		@Override public void handlePacket(Packet4LevelFlush p) { got("Packet4LevelFlush", p); }
		@Override public void handlePacket(Packet5PlayerSpawn p) { got("Packet5PlayerSpawn", p); }
		@Override public void handlePacket(Packet6EntityPosition p) { got("Packet6EntityPosition", p); }
		@Override public void handlePacket(Packet7EntityTeleport p) { got("Packet7EntityTeleport", p); }
		@Override public void handlePacket(Packet8SetTile p) { got("Packet8SetTile", p); }
		@Override public void handlePacket(Packet9Chat p) { got("Packet9Chat", p); }
		@Override public void handlePacket(Packet10Disconnect p) { got("Packet10Disconnect", p); }
		@Override public void handlePacket(Packet11EntityReplication p) { got("Packet11EntityReplication", p); }
	}

	static Stream<Arguments> packets() {
		// 20 ASCII characters repeated 50 times gives a 1000-byte chunk.
		byte[] chunk = "gzipped level bytes ".repeat(50).getBytes();
		// The sign gives the replication packet a real entity to serialize.
		Sign sign = new Sign(new Level3());
		sign.setPosition(12.5f, 40.25f, -3f);
		return Stream.of(
				Arguments.of(0, new Packet0Identify("alice", "0123456789abcdef0123456789abcdef")),
				Arguments.of(1, new Packet1Ping()),
				Arguments.of(2, new Packet2LevelInit()),
				Arguments.of(3, new Packet3LevelDataChunk(chunk, (byte) 50)),
				Arguments.of(4, new Packet4LevelFlush((short) 256, (short) 64, (short) 128, 32, -1234567890123L, true)),
				Arguments.of(5, new Packet5PlayerSpawn(-7, 1.5f, 2.5f, 3.5f, 90f, -45f, "bob")),
				Arguments.of(6, new Packet6EntityPosition(300, -1.25f, 70f, 8f, 180f, 12f)),
				Arguments.of(7, new Packet7EntityTeleport(0, 100f, 96f, 5f, 1f, 2f)),
				Arguments.of(8, new Packet8SetTile((byte) 22, (short) 255, (short) 63, (short) 1000)),
				Arguments.of(9, new Packet9Chat("<&ealice&f> hello there")),
				Arguments.of(10, new Packet10Disconnect("Cheat Detect: Distance")),
				Arguments.of(11, new Packet11EntityReplication(sign)));
	}

	@ParameterizedTest(name = "opcode {0}")
	@MethodSource("packets")
	void packetRoundTripsThroughTheRegistry(int opcode, Packet sent) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sent.sendPacket(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Recorder handler = new Recorder();

		// The opcode byte comes first, and it is consumed here before the registry lookup.
		byte op = in.readByte();
		// cloneTypeOnly gives a fresh instance of the registered type, and its onIncoming reads
		// the fields and calls the matching handler overload.
		Packet.opToPacket.get(op).cloneTypeOnly().onIncoming(in, handler);

		assertEquals(opcode, op);
		// A read past the end would throw, so no exception and nothing left over means the reader
		// consumed exactly the bytes that were written.
		assertEquals(0, in.available(), "bytes left unread");
		// Ping and LevelInit carry nothing, so the base onIncoming hands them on as a plain Packet.
		boolean bare = sent instanceof Packet1Ping || sent instanceof Packet2LevelInit;
		assertEquals(bare ? "Packet" : sent.getClass().getSimpleName(), handler.overload);
		assertEquals(sent.getClass(), handler.packet.getClass());
		// Only fields declared on the packet's own class are compared; inherited fields and static
		// fields are not checked.
		for (Field field : sent.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Object expected = field.get(sent);
			Object actual = field.get(handler.packet);
			// Tags are compared by their serialized bytes, not by equals.
			if (expected instanceof CompoundTag) {
				expected = serialize((CompoundTag) expected);
				actual = serialize((CompoundTag) actual);
			}
			// Byte arrays need an element-by-element comparison, since equals on arrays only
			// compares identity.
			if (expected instanceof byte[]) {
				assertArrayEquals((byte[]) expected, (byte[]) actual, field.getName());
			} else {
				assertEquals(expected, actual, field.getName());
			}
		}
	}

	static byte[] serialize(CompoundTag tag) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		tag.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}
}
