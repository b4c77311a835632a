/*
 * Server save event tagged SERVER_SAVE; cancel always throws, so it can never be cancelled.
 */
package com.vallabex.game.api.event;

public class ServerSaveEvent extends ServerEvent {
	public ServerSaveEvent() {
		super(Type.SERVER_SAVE);
	}

	@Override
	public final void cancel() {
		throw new RuntimeException("Server save events cannot be cancelled!");
	}

}
