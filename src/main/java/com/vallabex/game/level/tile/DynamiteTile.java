/*
 * Dynamite becomes a timed DynamiteEntity and clears its cell in three cases: on a tick with a
 * matching liquid nearby, when caught in an explosion, and when destroyed by a player. Each case
 * checks its own server switch and uses its own fuse length.
 */
package com.vallabex.game.level.tile;

import com.vallabex.game.VallaBexServer;

import unnamed.DynamiteEntity;
import unnamed.Level3;
import unnamed.Player;

public class DynamiteTile extends Tile
{
	float strength;
	/**
	 * Fuse length given to the entity when liquid contact lights the dynamite.
	 */
	int timer;
	int tex2;
	int tex3;

	public DynamiteTile(int id, int tex, int tex2, int tex3, int timer, float strength)
	{
		super(id, tex);
		this.tex2 = tex2;
		this.tex3 = tex3;
		this.timer = timer;
		this.strength = strength;

		this.setTick(true);
	}

	public void tick(Level3 level, int x, int y, int z)
	{
		if (!VallaBexServer.dynamiteEnabled) return;

		for (int i = y - 1; i <= y + 1; ++i)
		{
			for (int j = z - 1; j <= z + 1; ++j)
			{
				for (int k = x - 1; k <= x + 1; ++k)
				{
					// Only liquid cells whose type has both bit 1 and bit 2 set, anywhere in the
					// 3x3x3 cube, light the fuse.
					if ((level.getLiquidType(k, i, j) & 1) != 0 && (level.getLiquidType(k, i, j) & 2) != 0)
					{
						level.addEntity(new DynamiteEntity(level, this, x, y, z, this.timer));
						level.setTileAndUpdate(x, y, z, 0);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Face 1 uses tex2, face 2 uses tex3, and all other faces use the base texture.
	 */
	public int getTextureFromFace(int face)
    {
		if (face == 1 || face == 2) {
			if(face == 1)
				return this.tex2;
			else
				return this.tex3;
		} else {
			return texCoord;
		}
    }
	
	public void onExplode(Level3 level, final int x, final int y, final int z, final float dist) {
        if (VallaBexServer.explosionChainEnabled) {
            level.random.nextFloat();
            // Closer blasts give shorter fuses: dist 0.25 gives ceil(2.5) = 3, and dist 1.0 gives
            // 10.
            level.addEntity(new DynamiteEntity(level, this, x, y, z, (int) Math.ceil(10.0f * dist)));
            level.setTileAndUpdate(x, y, z, 0);
        }
    }
	
	public void onDestroy(final Level3 level, final Player player, final int x, final int y, final int z) {
        super.onDestroy(level, player, x, y, z);
        if (VallaBexServer.dynamiteEnabled) {
            level.random.nextFloat();
            // Destroying the tile by hand always uses a fixed fuse of 100, applied after the
            // normal destroy handling has run.
            level.addEntity(new DynamiteEntity(level, this, x, y, z, 100));
            level.setTileAndUpdate(x, y, z, 0);
        }
    }
}
