/*
 * Player event tagged PLAYER_JOIN, fired when a player has logged in; cancelling it disconnects
 * the player.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerJoinEvent extends PlayerEvent {
	public PlayerJoinEvent(ServerHandler handler) {
		super(Type.PLAYER_JOIN, handler);
	}
}
