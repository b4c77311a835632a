package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet0Identify extends Packet {
	
	public int protocolVersion;
	public String username;
	public String mppass;
	
	byte extra;
	
	public Packet0Identify() { }
	
	public Packet0Identify(String name, String mppass)
	{
		this.username = name;
		this.mppass = mppass;
		this.protocolVersion = 5;
		this.extra = 0;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.protocolVersion = dis.readInt();
		
		byte[] data = new byte[64];
		dis.readFully(data);
		this.username = new String(data).replace("\u0000", "");
		
		byte[] data2 = new byte[128];
		dis.readFully(data2);
		this.mppass = new String(data2).replace("\u0000", "");
		
		this.extra = dis.readByte();
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.writeInt(protocolVersion);
		dos.write(toBytes(username, 64));
		dos.write(toBytes(mppass, 128));
		dos.writeByte(extra);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet0Identify();
	}

}
