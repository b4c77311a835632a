/*
 * A plain tile that is neither opaque nor blocks light.
 */
package com.vallabex.game.level.tile;

public class LeavesTile extends Tile
{
	protected LeavesTile(int id, int tex)
	{
		super(id, tex);
	}
	
	public boolean blocksLight() {
		return false;
	}

	public boolean isOpaque() {
		return false;
	}
}
