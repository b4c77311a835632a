/*
 * Carries one chat line, either typed by a client or sent by the server. The message goes out as
 * a fixed 64-byte field, so longer text is cut at 64 bytes and trailing zero bytes are dropped
 * again on reading.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet9Chat extends Packet {
	
	public String message;
	
	public Packet9Chat() { }
	
	public Packet9Chat(String message)
	{
		this.message = message;
	}
	
	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		byte[] data = new byte[64];
		dis.readFully(data);
		this.message = new String(data).replace("\u0000", "");
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.write(toBytes(message, 64));
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet9Chat();
	}

}
