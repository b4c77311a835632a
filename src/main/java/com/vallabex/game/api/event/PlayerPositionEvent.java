/*
 * Player event tagged PLAYER_POSITION, fired when a player sends a position update; cancelling it
 * drops the update. It carries the packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet6EntityPosition;

public class PlayerPositionEvent extends PlayerEvent {
	private final Packet6EntityPosition packet;

	public PlayerPositionEvent(ServerHandler handler, Packet6EntityPosition packet) {
		super(Type.PLAYER_POSITION, handler);
		this.packet = packet;
	}

	public Packet6EntityPosition getPacket() {
		return packet;
	}
}
