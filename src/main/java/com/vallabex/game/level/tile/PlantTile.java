package com.vallabex.game.level.tile;

import com.vallabex.game.physics.AABB;

import unnamed.Level3;

/**
 * A ticking plant with no collision box that neither is opaque nor blocks light. It removes itself
 * once it cannot see the sky or the cell below it is not opaque.
 */
public class PlantTile extends Tile
{
	public PlantTile(int id, int tex)
	{
		super(id, tex);
		this.setTick(true);
	}

	public void tick(Level3 level, int x, int y, int z)
	{
		if(!level.canSeeSky(x, y, z) || !level.isOpaqueAt(x, y-1, z))
		{
			level.setTileAndUpdate(x, y, z, 0);
		}
	}

	public boolean isOpaque()
	{
		return false;
	}
		
	public boolean blocksLight() {
		return false;
	}
	
	public AABB getTileAABB(Level3 level, int x, int y, int z) {
		return null;
	}
}
