/*
 * Server tick event tagged SERVER_TICK; cancel always throws, so it can never be cancelled.
 */
package com.vallabex.game.api.event;

public class ServerTickEvent extends ServerEvent {
	public ServerTickEvent() {
		super(Type.SERVER_TICK);
	}

	@Override
	public final void cancel() {
		throw new RuntimeException("Server tick events cannot be cancelled!");
	}
}
