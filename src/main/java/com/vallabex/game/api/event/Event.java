/*
 * Base of every event: a fixed type tag, used to pick listeners and to cast in the listener
 * classes, and a cancelled flag that stays set once cancel is called.
 */
package com.vallabex.game.api.event;

public abstract class Event {
	public static enum Type {
		SERVER_TICK,
		SERVER_SAVE,
		SERVER_COMMAND,
		SERVER_PERMISSION_REQUEST,
		BLOCK_CHANGE,
		PLAYER_CONNECT,
		PLAYER_JOIN,
		PLAYER_DISCONNECT,
		PLAYER_CHAT,
		PLAYER_CHEAT,
		PLAYER_POSITION,
		PLAYER_TELEPORT,
		PLAYER_SPAWN
	}

	/**
	 * Declared lowest first; listeners run in this order.
	 */
	public static enum Priority {
		LOWEST,
		LOW,
		NORMAL,
		HIGH,
		HIGHEST
	}

	private final Type type;
	private boolean cancelled = false;

	public Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
