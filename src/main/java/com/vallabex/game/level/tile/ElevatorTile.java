/*
 * Lifts entities that hit it from an allowed direction when the column above is free. The entity
 * is snapped to the tile's position and given a small upward velocity. Because the tile is not
 * opaque, faces are drawn on both sides.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;
import unnamed.PhysicsEntity;

public class ElevatorTile extends PlainDuotextureTile
{
	public ElevatorTile(int id, int bx, int by) {
		super(id, bx, by);
	}
	
	@Override
	public boolean isOpaque() {
		return false;
	}
	
	@Override
	protected void renderFace(final Level3 level, final int face, final float x, final float y, final float z) {
		super.renderFace(level, face, x, y, z);

		if (x > -1.0f) {
			super.renderBackFace(level, face, x, y, z);
		}
	}
	
	public void entityHit(Level3 level, int x, int y, int z, PhysicsEntity entity, int direction) {
		// Only hits whose direction has bit 2 set start the lift.
		if (!this.isBlocked(level, x, y, z) && (direction & 2) != 0) {
            entity.onGround = false;
            entity.y = y;
            entity.velocityY = 0.0801f;
            // Example: tile x = 5 and entity width 0.6 give entity.x = 5 - 1 + 0.3 = 4.3.
            entity.x = x - 1.0f + entity.width / 2.0f;
            entity.z = z - 1.0f + entity.width / 2.0f;

            if (level.getTile(x, y + 1, z) == Tile.conveyor.id) {
                entity.y = y + 1;
            }
        }
    }
	
	@Override
    public boolean isMechanical() {
    	return true;
    }
	
	/**
	 * Scans upward from y + 1. Air or a bit-1 liquid counts as free, a mechanical tile resets the
	 * count, and any other tile blocks. Two free cells in a row, or reaching level.height, mean
	 * not blocked. For example, air, conveyor, air, air counts 1, 0, 1, 2 and returns false.
	 */
	public boolean isBlocked(Level3 level, final int x, int y, final int z)
    {
        int space = 0;

        while (y < level.height)
        {
            ++y;

            if (level.getTile(x, y, z) == 0 || (level.getLiquidType(x, y, z) & 1) != 0)
            {
                ++space;
            }
            else
            {
                if (!level.isMechanicalAt(x, y, z))
                    return true;
                space = 0;
            }

            if (space >= 2)
            {
                return false;
            }
        }

        return false;
    }
	
}
