/*
 * Base for one side of a socket connection. It owns the socket and the two data streams over it:
 * a subclass reads an opcode byte from in, looks up the packet prototype and lets a fresh copy
 * read its payload, after which the packet calls back the matching handlePacket overload here.
 * Every overload is empty, so a subclass overrides only the packet types it cares about.
 * sendPacket writes a whole packet under a lock and flushes it, so packets sent from several
 * threads never interleave on the wire.
 */
package com.vallabex.game.net;

import com.vallabex.game.net.packet.Packet;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet1Ping;
import com.vallabex.game.net.packet.Packet2LevelInit;
import com.vallabex.game.net.packet.Packet3LevelDataChunk;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public abstract class NetworkHandler {
	
	public final Socket socket;
	public final DataInputStream in;
	protected final DataOutputStream out;
	
	/**
	 * Guards out, so that one packet is written and flushed completely before the next starts.
	 */
	private final Object writeLock = new Object();
	
	public NetworkHandler(Socket socket) throws IOException
	{
		this.socket = socket;
		this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}
	
	/**
	 * Writes the opcode and payload of one packet and flushes it to the socket.
	 */
	public void sendPacket(Packet packet) throws IOException {
		synchronized (writeLock) {
			packet.sendPacket(out);
			out.flush();
		}
	}
	
	/**
	 * Closes the socket, which also closes both streams. Errors while closing are ignored.
	 */
	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed or broken, nothing left to release
		}
	}
	
	/**
	 * Called for packets that carry no payload of their own, such as Packet1Ping and
	 * Packet2LevelInit, because the base Packet.onIncoming passes itself as a plain Packet. The
	 * Packet1Ping and Packet2LevelInit overloads below are therefore not reached by incoming
	 * packets unless those classes override onIncoming.
	 */
	public void handlePacket(Packet packet) { }
	
	public void handlePacket(Packet0Identify packet) { }
	
	public void handlePacket(Packet1Ping packet) { }
	
	public void handlePacket(Packet2LevelInit packet) { }
	
	public void handlePacket(Packet3LevelDataChunk packet) { }
	
	public void handlePacket(Packet4LevelFlush packet) { }
	
	public void handlePacket(Packet5PlayerSpawn packet) { }
	
	public void handlePacket(Packet6EntityPosition packet) { }
	
	public void handlePacket(Packet7EntityTeleport packet) { }
	
	public void handlePacket(Packet8SetTile packet) { }
	
	public void handlePacket(Packet9Chat packet) { }
	
	public void handlePacket(Packet10Disconnect packet) { }
	
	public void handlePacket(Packet11EntityReplication packet) { }

}
