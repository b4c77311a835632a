/*
 * Ticking dirt turns into grass when it can see the sky and any cell in the 3x3x3 cube around it,
 * itself included, holds grass. The scan stops at the first match.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class DirtTile extends Tile
{
	protected DirtTile(int id, int tex)
	{
		super(id, tex);
		this.setTick(true);
	}

	public void tick(Level3 level, int x, int y, int z)
	{
		if (!level.canSeeSky(x, y, z)) return;
		for (int i = y - 1; i <= y + 1; ++i)
		{
			for (int j = z - 1; j <= z + 1; ++j)
			{
				for (int k = x - 1; k <= x + 1; ++k)
				{
					if (level.getTile(k, i, j) == Tile.grass.id)
					{
						level.setTile(x, y, z, Tile.grass.id);
						return;
					}
				}
			}
		}
	}
}
