/*
 * A spreading liquid. Tick and most neighbour changes hand the cell to level.setFluidTile; flow
 * then spreads it into up to five free neighbours, never upward. Ids come in pairs, 10/11 and
 * 12/13: getBaseId folds each pair to one base and oppositeId swaps within a pair. Before
 * spreading, flow turns neighbouring liquid of a different base into obsidian.
 */
package com.vallabex.game.level.tile;

import com.vallabex.game.physics.AABB;

import unnamed.Level3;

public class LiquidTile extends Tile
{
	public final int flowRate;
	
	public LiquidTile(int id, int tex, int flowRate, byte type)
	{
		super(id, tex);
		// The shape extends 0.1 below and 0.1 above the cell.
		super.setShape(0.0f, -0.1f, 0.0f, 1.0f, 1.1f, 1.0f);
		super.setTick(true);
		this.flowRate = flowRate;
		this.liquidType = type;
	}
	
	public boolean isOpaque() {
        return false;
    }
	
	public AABB getTileAABB(final Level3 level, final int x, final int y, final int z) {
        // No collision box, so entities move through the liquid, and it cannot be picked.
        return null;
    }
	
	public boolean mayPick() {
        return false;
    }
	
	protected void renderFace(final Level3 level, final int face, final float x, final float y, final float z) {
        super.renderFace(level, face, x, y, z);
        // Drawing the back face as well keeps the surface visible from inside the liquid.
        super.renderBackFace(level, face, x, y, z);
    }
	
	public void tick(final Level3 level, final int x, final int y, final int z) {
        listFlow(level, x, y, z);
    }
	
	protected boolean canRenderFace(final Level3 level, final int x, final int y, final int z, final int layer, final int face) {
        // A face shows only against a non-opaque cell that holds neither this id nor its paired
        // id. Non-lava liquids draw on layer 1, lava on layer 0.
        return !level.isOpaqueAt(x, y, z) && level.getTile(x, y, z) != this.id
                && level.getTile(x, y, z) != oppositeId(this.id)
                && (((layer == 1) && getBaseId(this.id) != lava.id) || ((layer == 0) && (getBaseId(this.id) == lava.id)));
    }
	
	public boolean glows() {
        if (getBaseId(this.id) == lava.id) {
            return true;
        }
        return false;
    }
	
	@Override
    public void onNeighbourNotify(final Level3 level, final int x, final int y, final int z, int neighbour) {
        // A sponge neighbour does not restart flow; canFlow already checks for sponges.
        if (neighbour != Tile.sponge.id) {
            listFlow(level, x, y, z);
        }
    }
	
	protected static int oppositeId(final int id)
    {
        if (id == 10) {
            return 11;
        }
        if (id == 11) {
            return 10;
        }
        if (id == 12) {
            return 13;
        }
        if (id == 13) {
            return 12;
        }
        return -1;
    }
	
	public boolean destroySurroundingOtherLiquid(final Level3 level, final int x, final int y, final int z)
    {
        // getBaseId returns 0 for anything that is not liquid, so the checks below leave those
        // neighbours alone. Example: id 10 next to 13 folds it to 12, which differs, so 13 becomes
        // obsidian; next to 11 it folds to 10 and the cell stays.
        final int baseId = getBaseId(this.id);
        boolean changed = false;
        int neighbourBase;
        if ((neighbourBase = getBaseId(level.getTile(x + 1, y, z))) != 0 && neighbourBase != baseId) {
            changed |= level.setTile(x + 1, y, z, obsidian.id);
        }
        if ((neighbourBase = getBaseId(level.getTile(x - 1, y, z))) != 0 && neighbourBase != baseId) {
            changed |= level.setTile(x - 1, y, z, obsidian.id);
        }
        if ((neighbourBase = getBaseId(level.getTile(x, y - 1, z))) != 0 && neighbourBase != baseId) {
            changed |= level.setTile(x, y - 1, z, obsidian.id);
        }
        if ((neighbourBase = getBaseId(level.getTile(x, y, z + 1))) != 0 && neighbourBase != baseId) {
            changed |= level.setTile(x, y, z + 1, obsidian.id);
        }
        if ((neighbourBase = getBaseId(level.getTile(x, y, z - 1))) != 0 && neighbourBase != baseId) {
            changed |= level.setTile(x, y, z - 1, obsidian.id);
        }
        // True if setTile reported that any neighbour was changed.
        return changed;
    }
	
	public static int getBaseId(final int id) {
        if (id == 10 || id == 11) {
            return 10;
        }
        if (id == 12 || id == 13) {
            return 12;
        }
        return 0;
    }
	
	@Override
    public long getFlowDivider() {
        return this.flowRate;
    }
	
	protected void listFlow(final Level3 level, final int x, final int y, final int z) {
        level.setFluidTile(x, y, z, this.id);
    }
	
	public void flow(final Level3 level, final int x, final int y, final int z) {
        destroySurroundingOtherLiquid(level, x, y, z);

        boolean flowed = false;

        if (canFlow(level, x + 1, y, z)) {
            flowed |= level.setFluidTile(x + 1, y, z, this.id);
        }
        if (canFlow(level, x - 1, y, z)) {
            flowed |= level.setFluidTile(x - 1, y, z, this.id);
        }
        if (canFlow(level, x, y - 1, z)) {
            flowed |= level.setFluidTile(x, y - 1, z, this.id);
        }
        if (canFlow(level, x, y, z + 1)) {
            flowed |= level.setFluidTile(x, y, z + 1, this.id);
        }
        if (canFlow(level, x, y, z - 1)) {
            flowed |= level.setFluidTile(x, y, z - 1, this.id);
        }

        // If no neighbour was filled, the cell becomes id + 1, so 10 turns into 11 and 12 into 13.
        if (!flowed) {
            level.setTile(x, y, z, this.id + 1);
        }
    }
	
	public boolean canFlow(final Level3 level, final int x, final int y, final int z) {
        final int tile = level.getTile(x, y, z);
        // Liquid may enter only air, plant, dandelion or rose cells, and never a cell that
        // SpongeTile.hasSurroundingSponge reports as near a sponge.
        if ((tile != 0 && tile != plant.id && tile != dandelion.id && tile != rose.id)
                || SpongeTile.hasSurroundingSponge(level, x, y, z)) {
            return false;
        }
        return true;
    }
}
