/*
 * Ends the level data started by Packet2LevelInit and gives the level's size, seed and bounds flag.
 * Fields go out as three shorts (width, height, length), an int, a long seed and a boolean.
 * extra is passed through as is; the server always sends 32 and nothing here gives it a meaning.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet4LevelFlush extends Packet {
	
	public short width;
	public short height;
	public short length;
	public int extra;
	public long seed;
	public boolean hasBounds;
	
	public Packet4LevelFlush() { }
	
	public Packet4LevelFlush(short width, short height, short length, int extra, long seed, boolean hasBounds)
	{
		this.width = width;
		this.height = height;
		this.length = length;
		this.extra = extra;
		this.seed = seed;
		this.hasBounds = hasBounds;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.width = dis.readShort();
		this.height = dis.readShort();
		this.length = dis.readShort();
		this.extra = dis.readInt();
		this.seed = dis.readLong();
		this.hasBounds = dis.readBoolean();
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.writeShort(width);
		dos.writeShort(height);
		dos.writeShort(length);
		dos.writeInt(extra);
		dos.writeLong(seed);
		dos.writeBoolean(hasBounds);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet4LevelFlush();
	}

}
