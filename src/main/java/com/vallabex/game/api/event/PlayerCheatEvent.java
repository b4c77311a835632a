/*
 * Player event tagged PLAYER_CHEAT, fired when the server suspects a player of cheating; cancelling
 * it skips the server's usual response. The data array holds whatever the detection had at hand,
 * such as the offending packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerCheatEvent extends PlayerEvent {
	public static enum CheatType {
		/** Blocks changed too fast */
		BLOCK_SPEED,

		/** Block changed too far away */
		BLOCK_DISTANCE,

		/** Block type that may not be placed */
		BLOCK_TYPE
	}

	private final CheatType cheatType;
	private final Object[] data;

	public PlayerCheatEvent(ServerHandler handler, CheatType cheatType, Object[] data) {
		super(Type.PLAYER_CHEAT, handler);
		this.cheatType = cheatType;
		this.data = data;
	}

	public CheatType getCheatType() {
		return cheatType;
	}

	public Object[] getData() {
		return data;
	}
}
