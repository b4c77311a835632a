/*
 * Player event tagged PLAYER_CONNECT, fired when a connection is opened, before login; cancelling
 * it disconnects the player.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerConnectEvent extends PlayerEvent {
	public PlayerConnectEvent(ServerHandler handler) {
		super(Type.PLAYER_CONNECT, handler);
	}
}
