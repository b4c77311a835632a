/*
 * Base of the player events: a type tag plus the handler of the player the event is about.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public abstract class PlayerEvent extends Event {
	private final ServerHandler handler;

	public PlayerEvent(Type type, ServerHandler handler) {
		super(type);
		this.handler = handler;
	}

	public ServerHandler getHandler() {
		return handler;
	}
}
