/*
 * Player event tagged PLAYER_CHAT, fired when a player sends a chat message that is not a command;
 * cancelling it stops the message being broadcast.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerChatEvent extends PlayerEvent {
	private final String message;

	public PlayerChatEvent(ServerHandler handler, String message) {
		super(Type.PLAYER_CHAT, handler);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
