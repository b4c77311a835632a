/*
 * Announces a player at a position and look angle. The server sends id 0 for the receiving player
 * itself, and a negative id with NaN coordinates when a player leaves. Fields go out as an int id,
 * five floats (x, y, z, xrot, yrot) and the name as a fixed 64-byte field.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet5PlayerSpawn extends Packet {
	
	public int id;
	public float x;
	public float y;
	public float z;
	public float xrot;
	public float yrot;
	public String name;
	
	public Packet5PlayerSpawn() { }
	
	public Packet5PlayerSpawn(int id, float x, float y, float z, float xrot, float yrot, String name)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.xrot = xrot;
		this.yrot = yrot;
		this.name = name;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.id = dis.readInt();
		this.x = dis.readFloat();
		this.y = dis.readFloat();
		this.z = dis.readFloat();
		this.xrot = dis.readFloat();
		this.yrot = dis.readFloat();
		
		byte[] data = new byte[64];
		dis.readFully(data);
		this.name = new String(data).replace("\u0000", "");
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.writeInt(id);
		dos.writeFloat(x);
		dos.writeFloat(y);
		dos.writeFloat(z);
		dos.writeFloat(xrot);
		dos.writeFloat(yrot);
		dos.write(toBytes(name, 64));
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet5PlayerSpawn();
	}

}
