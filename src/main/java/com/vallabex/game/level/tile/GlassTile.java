/*
 * A transparent tile that lets light through and hides the faces between neighbouring cells of the
 * same glass.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class GlassTile extends Tile
{
	public GlassTile(int id, int tex)
	{
		super(id, tex);
	}
	
	public boolean isOpaque() {
		return false;
	}
	
	public boolean blocksLight() {
		return false;
	}
	
	protected boolean canRenderFace(final Level3 level, final int x, final int y, final int z, final int layer, final int face) {
        // Adds one condition to the usual face test: no face is drawn against a cell holding this
        // same id.
        return super.canRenderFace(level, x, y, z, layer, face) && level.getTile(x, y, z) != this.id;
    }
	
}
