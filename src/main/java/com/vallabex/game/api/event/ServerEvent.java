/*
 * Base of the server-wide events handled by ServerEventListener.
 */
package com.vallabex.game.api.event;

public abstract class ServerEvent extends Event {
	public ServerEvent(Type type) {
		super(type);
	}
}
