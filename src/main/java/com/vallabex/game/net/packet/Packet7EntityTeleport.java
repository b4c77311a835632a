/*
 * Teleports an entity to a position and look angle; unlike Packet6EntityPosition it is a jump
 * rather than a movement step. An id of 0 means the receiving player itself. Fields go out as an
 * int id followed by five floats: x, y, z, xrot and yrot.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet7EntityTeleport extends Packet {
	
	public int id;
	public float x;
	public float y;
	public float z;
	public float xrot;
	public float yrot;
	
	public Packet7EntityTeleport() { }
	
	public Packet7EntityTeleport(int id, float x, float y, float z, float xrot, float yrot)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.xrot = xrot;
		this.yrot = yrot;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.id = dis.readInt();
		this.x = dis.readFloat();
		this.y = dis.readFloat();
		this.z = dis.readFloat();
		this.xrot = dis.readFloat();
		this.yrot = dis.readFloat();
		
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
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet7EntityTeleport();
	}

}
