/*
 * Player event tagged PLAYER_SPAWN, fired when a player spawn packet for a player is relayed to
 * its level, including the despawn packet sent when it leaves a level. It carries the packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;

public class PlayerSpawnEvent extends PlayerEvent {
	private final Packet5PlayerSpawn packet;

	public PlayerSpawnEvent(ServerHandler handler, Packet5PlayerSpawn packet) {
		super(Type.PLAYER_SPAWN, handler);
		this.packet = packet;
	}

	public Packet5PlayerSpawn getPacket() {
		return packet;
	}
}
