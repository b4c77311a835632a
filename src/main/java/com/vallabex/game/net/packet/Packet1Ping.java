/*
 * Keep-alive packet with no payload: only the opcode goes on the wire. The base onIncoming reads
 * nothing and passes it to the handler as a plain Packet.
 */
package com.vallabex.game.net.packet;

public class Packet1Ping extends Packet {
	
	public Packet1Ping() { }
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet1Ping();
	}

}
