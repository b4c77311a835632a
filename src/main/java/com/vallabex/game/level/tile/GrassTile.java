/*
 * Grass uses texCoord for face 1, texCoord + 1 for face 2 and texCoord + 2 for all other faces. On
 * each tick it reverts to dirt once it cannot see the sky, the reverse of DirtTile.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class GrassTile extends Tile
{
	public GrassTile(int id, int tex)
	{
		super(id, tex);
		this.setTick(true);
	}

	public int getTextureFromFace(int face)
	{
		if(face == 1)
			return this.texCoord;
		else if(face == 2)
			return this.texCoord + 1;
		else
			return this.texCoord + 2;
	}

	public void tick(Level3 level, int x, int y, int z)
	{	
		if(!level.canSeeSky(x, y, z))
			level.setTile(x, y, z, dirt.id);
	}
}
