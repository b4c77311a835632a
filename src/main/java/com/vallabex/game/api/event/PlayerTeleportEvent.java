/*
 * Player event tagged PLAYER_TELEPORT, fired when a player sends a teleport; cancelling it drops
 * the teleport. It carries the packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet7EntityTeleport;

public class PlayerTeleportEvent extends PlayerEvent {
	private final Packet7EntityTeleport packet;

	public PlayerTeleportEvent(ServerHandler handler, Packet7EntityTeleport packet) {
		super(Type.PLAYER_TELEPORT, handler);
		this.packet = packet;
	}

	public Packet7EntityTeleport getPacket() {
		return packet;
	}
}
