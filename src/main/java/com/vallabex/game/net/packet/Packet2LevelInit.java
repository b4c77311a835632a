/*
 * Tells the client that level data follows, as a run of Packet3LevelDataChunk packets closed by a
 * Packet4LevelFlush. It has no payload: only the opcode goes on the wire, and the base onIncoming
 * passes it to the handler as a plain Packet.
 */
package com.vallabex.game.net.packet;

public class Packet2LevelInit extends Packet {
	
	public Packet2LevelInit() { }
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet2LevelInit();
	}

}
