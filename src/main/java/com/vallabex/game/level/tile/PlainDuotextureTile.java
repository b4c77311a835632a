/*
 * Faces 1 and 2 use the first texture (bx), and all other faces use the second (by).
 */
package com.vallabex.game.level.tile;

public class PlainDuotextureTile extends Tile
{
	private final int texCoord2;

	protected PlainDuotextureTile(int id, int bx, int by)
	{
		super(id, bx);
		this.texCoord2 = by;
	}

	public int getTextureFromFace(int direction)
	{
		if(direction == 1 || direction == 2)
			return this.texCoord;

		return this.texCoord2;
	}
}
