/*
 * Carries one slice of the gzipped level blocks together with the percentage sent so far. The
 * chunk has a variable length, so it goes out as an unsigned short length, then the bytes, then a
 * progress byte.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet3LevelDataChunk extends Packet {
	
	public byte[] chunk;
	public byte progress;
	
	public Packet3LevelDataChunk() { }
	
	public Packet3LevelDataChunk(byte[] chunk, byte progress)
	{
		this.chunk = chunk;
		this.progress = progress;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.chunk = new byte[dis.readUnsignedShort()];
		dis.readFully(this.chunk);
		this.progress = dis.readByte();
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.writeShort(chunk.length);
		dos.write(chunk);
		dos.writeByte(progress);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet3LevelDataChunk();
	}

}
