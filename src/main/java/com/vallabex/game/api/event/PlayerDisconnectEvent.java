/*
 * Player event tagged PLAYER_DISCONNECT, fired when a player's connection closes.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerDisconnectEvent extends PlayerEvent {
	public PlayerDisconnectEvent(ServerHandler handler) {
		super(Type.PLAYER_DISCONNECT, handler);
	}
}
