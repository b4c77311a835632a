/*
 * Sets one tile: the client sends it to place or break a tile, and the server sends it to report
 * the tile now at that position. Fields go out as a byte tile id followed by three shorts for x,
 * y and z.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet8SetTile extends Packet {
	
	public byte id;
	public short x;
	public short y;
	public short z;
	
	public Packet8SetTile() { }
	
	public Packet8SetTile(byte id, short x, short y, short z)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.id = dis.readByte();
		this.x = dis.readShort();
		this.y = dis.readShort();
		this.z = dis.readShort();
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.writeByte(id);
		dos.writeShort(x);
		dos.writeShort(y);
		dos.writeShort(z);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet8SetTile();
	}

}
