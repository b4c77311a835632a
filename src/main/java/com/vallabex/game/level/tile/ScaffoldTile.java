/*
 * Scaffolding stays only when supported: by a solid cell directly below, or by a solid cell below
 * some scaffold in a straight horizontal run of this tile. An unstable scaffold is removed at once
 * on placement. A neighbour change only queues a fluid update, and flow clears the cell.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class ScaffoldTile extends PlainDuotextureTile
{
	public ScaffoldTile(int id, int bx, int by) {
        super(id, bx, by);
    }
	
	public boolean isOpaque() {
        return false;
    }
	
	public boolean blocksLight() {
        return false;
    }
	
	public void onPlace(final Level3 level, final int x, final int y, final int z) {
        if (!isStableScaffold(level, x, y, z)) {
            level.setTileAndUpdate(x, y, z, 0);
        }
    }

    public void onNeighbourNotify(final Level3 level, final int x, final int y, final int z, int neighbour) {
        if (!isStableScaffold(level, x, y, z)) {
            level.queueFluidUpdate(x, y, z);
        }
    }

    public void flow(final Level3 level, final int x, final int y, final int z) {
        new StringBuilder(String.valueOf(this.getStepSound())).append(level.random.nextInt(4) + 1);
        level.random.nextFloat();
        // flow clears the cell without checking stability again.
        level.setTileAndUpdate(x, y, z, 0);
    }
	
	 /**
	  * Each direction walks at most five cells, this one included, and stops at the first cell
	  * that is not scaffold. Example: scaffold at x through x + 3 with ground only under x + 3 is
	  * stable through the +x walk at i = 3. A gap at x + 2 ends that walk before it reaches the
	  * ground.
	  */
	 public boolean isStableScaffold(final Level3 level, final int x, final int y, final int z) {
		 if (level.isSolidAt(x, y - 1, z)) {
	     	 return true;
	     }
	     for (int i = 0; i < 5 && level.getTile(x - i, y, z) == this.id; ++i) {
	     	 if (level.isSolidAt(x - i, y - 1, z)) {
	                 return true;
	         }
	     }
	     for (int i = 0; i < 5 && level.getTile(x + i, y, z) == this.id; ++i) {
	     	 if (level.isSolidAt(x + i, y - 1, z)) {
	                 return true;
	         }
	     }
	     for (int i = 0; i < 5 && level.getTile(x, y, z - i) == this.id; ++i) {
	     	 if (level.isSolidAt(x, y - 1, z - i)) {
	                 return true;
	         }
	     }
	     for (int i = 0; i < 5 && level.getTile(x, y, z + i) == this.id; ++i) {
	     	 if (level.isSolidAt(x, y - 1, z + i)) {
	                 return true;
	         }
	     }
	     return false;
     }
	 
	 protected void renderFace(final Level3 level, final int face, final float x, final float y, final float z) {
	        // Face 2 is never drawn. The other faces also get a back face when x > -1.
	        if (face == 2) {
	            return;
	        }
	        super.renderFace(level, face, x, y, z);

	        if (x > -1.0f) {
	            super.renderBackFace(level, face, x, y, z);
	        }
	    }
}
