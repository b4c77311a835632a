/*
 * Defines a tile that reports it cannot be broken and otherwise acts as a plain tile.
 */
package com.vallabex.game.level.tile;

public class UnbreakableTile extends Tile {

	public UnbreakableTile(int id, int texCoord) {
		super(id, texCoord);
	}

	public boolean canBreak() {
		return false;
	}
}
