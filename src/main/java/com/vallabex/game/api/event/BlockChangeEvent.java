/*
 * Block change event tagged BLOCK_CHANGE, fired before a tile at x, y, z in a level changes from
 * oldId to newId; cancelling it stops the change. The handler is the player who made it, or null
 * when the change did not come from a player.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.net.ServerHandler;

public class BlockChangeEvent extends Event {
	private final ServerHandler handler;
	private final Level level;
	private final int x;
	private final int y;
	private final int z;
	private final int oldId;
	private final int newId;

	public BlockChangeEvent(ServerHandler handler, Level level, int x, int y, int z, int oldId, int newId) {
		super(Type.BLOCK_CHANGE);
		this.handler = handler;
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.oldId = oldId;
		this.newId = newId;
	}

	public ServerHandler getHandler() {
		return handler;
	}

	public Level getLevel() {
		return level;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public int getOldId() {
		return oldId;
	}

	public int getNewId() {
		return newId;
	}
}
