/*
 * Keeps a two-way registry between one-byte opcodes and packet types, and every concrete packet
 * builds on this base. The static block registers one prototype instance per opcode from 0 to 11.
 * opToPacket maps an opcode to that prototype, and cloneTypeOnly gives a fresh empty instance of
 * the same type. packetToOp maps a runtime class back to its opcode so that getId can find it.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Packet {
	
	public static Map<Class<?>, Byte> packetToOp = new HashMap<Class<?>, Byte>();
	public static Map<Byte, Packet> opToPacket = new HashMap<Byte, Packet>();

	/**
	 * The put on opToPacket replaces any earlier prototype for the same byte, but the older class
	 * stays in packetToOp with that byte.
	 */
	public static void registerPacket(byte opcode, Packet packet)
	{
		opToPacket.put(opcode, packet);
		packetToOp.put(packet.getClass(), opcode);
	}
	
	/**
	 * A class that was never registered makes get return null, and unboxing it throws
	 * NullPointerException.
	 */
	public final byte getId() {
		return packetToOp.get(this.getClass()).byteValue();
	}
	
	/**
	 * The base type carries no payload, so it reads nothing and passes itself straight to the
	 * handler.
	 */
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		handle.handlePacket(this);
	}
	
	/**
	 * Writes only the opcode, which is why subclasses call super first and then append their own
	 * fields.
	 */
	public void sendPacket(DataOutputStream dos) throws IOException {
		dos.writeByte(getId());
	}
	
	/**
	 * Builds a fixed-width, zero-padded field using the platform default charset. Longer text is
	 * cut at size. For example, "Bob" with size 64 gives 3 text bytes followed by 61 zero bytes.
	 */
	public static byte[] toBytes(String txt, int size) {
		byte[] data = new byte[size];
		byte[] bytes = txt.getBytes();
		System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, size));
		return data;
	}
	
	public abstract Packet cloneTypeOnly();
	
	static {
		registerPacket((byte) 0, new Packet0Identify());
		registerPacket((byte) 1, new Packet1Ping());
		registerPacket((byte) 2, new Packet2LevelInit());
		registerPacket((byte) 3, new Packet3LevelDataChunk());
		registerPacket((byte) 4, new Packet4LevelFlush());
		registerPacket((byte) 5, new Packet5PlayerSpawn());
		registerPacket((byte) 6, new Packet6EntityPosition());
		registerPacket((byte) 7, new Packet7EntityTeleport());
		registerPacket((byte) 8, new Packet8SetTile());
		registerPacket((byte) 9, new Packet9Chat());
		registerPacket((byte) 10, new Packet10Disconnect());
		registerPacket((byte) 11, new Packet11EntityReplication());
	}

}
