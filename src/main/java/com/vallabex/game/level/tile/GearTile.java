/*
 * A glowing tile with no collision box that must lean on a solid horizontal neighbour. Placement,
 * and any neighbour change, removes it when none of the four sides is solid. Its faces alternate
 * between two textures in a checkerboard based on coordinate parity.
 */
package com.vallabex.game.level.tile;

import com.vallabex.game.physics.AABB;

import unnamed.Level3;

public class GearTile extends Tile
{
	private final int tex2;
	
	protected GearTile(int id, int tex, int tex2)
	{
		super(id, tex);
		this.tex2 = tex2;
	}
	
	/**
	 * Faces 16 and 32 shift z by one. Example: (3, 4, 5) sums to 12, which is even, giving
	 * texCoord; for face 16, z becomes 6, the sum is 13 and the face gets tex2.
	 */
	public int getTextureFromFace(int direction, Level3 level, float x, float y, float z)
	{
		switch (direction)
		{
		case 16:
			z += 1;
			break;
		case 32:
			z -= 1;
			break;
		}
		
		int sum = (int) (x + y + z) & 1;
		return sum == 0 ? texCoord : tex2;
	}
	
	protected void renderFace(Level3 level, int direction, float x, float y, float z)
    {
		// These defaults hold for faces not matched below. Faces 4 and 8 widen x, and faces 16 and
		// 32 widen z.
		this.sz = -0.01f;
		this.sx = -0.01f;
		this.ez = 0.98f;
		this.ex = 0.98f;
		this.sy = 0.1f;
		this.ey = 1.1f;

		switch (direction)
		{
		case 4:
		case 8:
			this.sy = 0.1f;
			this.sx = 0.1f;
			this.ey = 1.1f;
			this.ex = 1.1f;
			break;
		case 16:
		case 32:
			this.sy = 0.1f;
			this.sz = 0.1f;
			this.ey = 1.1f;
			this.ez = 1.1f;
			break;
		}

		// Faces 1 and 2 draw nothing here; higher faces are drawn as back faces.
		if (direction > 2) {
			this.renderBackFace(level, direction, x, y, z);
		}
	}

	
	public void onPlace(Level3 level, int x, int y, int z) {
		if (!level.isSolidAt(x + 1, y, z) && !level.isSolidAt(x, y, z + 1) && !level.isSolidAt(x - 1, y, z) && !level.isSolidAt(x, y, z - 1))
		{
			level.setTileAndUpdate(x, y, z, 0);
			return;
		}
	}
	
	public void onNeighbourNotify(Level3 level, int x, int y, int z, int changedId)
    {
        this.onPlace(level, x, y, z);
    }
	
	public boolean canRenderFace(final Level3 level, final int x, final int y, final int z, final int layer, final int face) {
        return (level.isSolidAt(x, y, z) && (layer != 1)) || x < 0;
    }
	
	/**
	 * No collision box, so entities pass through the gear.
	 */
	public AABB getTileAABB(Level3 level, int x, int y, int z)
    {
		return null;
	}
	
	public boolean glows() {
		return true;
	}
	
	public boolean blocksLight() {
		return false;
	}
	
	public boolean isOpaque() {
		return false;
	}
}
