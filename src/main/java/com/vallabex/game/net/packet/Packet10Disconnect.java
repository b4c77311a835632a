/*
 * Tells the other side why the connection is about to close. The reason goes out as a fixed
 * 64-byte field, so longer text is cut at 64 bytes and trailing zero bytes are dropped again on
 * reading.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet10Disconnect extends Packet {
	
	public String reason;
	
	public Packet10Disconnect() { }
	
	public Packet10Disconnect(String reason)
	{
		this.reason = reason;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		byte[] data = new byte[64];
		dis.readFully(data);
		this.reason = new String(data).replace("\u0000", "");
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.write(toBytes(reason, 64));
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet10Disconnect();
	}

}
