/*
 * Defines a half-height tile whose box covers the lower half of its cell, and which turns into its
 * double form when placed on the same slab. Faces 1 and 2 use texCoord; every other face uses
 * texCoord2.
 */
package com.vallabex.game.level.tile;

import com.vallabex.game.physics.AABB;

import unnamed.Level3;

public class SlabTile extends Tile {

	int doubleId;
	int texCoord2;

	public SlabTile(int id, int doubleId, int texCoord, int texCoord2) {
		super(id, texCoord);
		this.texCoord2 = texCoord2;
		this.doubleId = doubleId;
		super.setShape(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
	}

	public boolean isOpaque() {
		return false;
	}

	public int getTextureFromFace(int face) {
		return face != 1 && face != 2 ? this.texCoord2 : this.texCoord;
	}

	// Placing a slab on another slab merges them into the double slab
	public void onPlace(Level3 level, int x, int y, int z) {
		if(level.getTile(x, y - 1, z) == this.id) {
			// Example: a Step (62) placed on a Step turns the lower cell into Double Step (63) and
			// clears the placed cell to 0.
			level.setTileAndUpdate(x, y - 1, z, this.doubleId);
			level.setTileAndUpdate(x, y, z, 0);
		}

	}

	public boolean canRenderFace(Level3 level, int x, int y, int z, int layer, int face) {
		// Face 1 is always drawn, whatever the base test says; all other faces use the base
		// neighbour test.
		return face == 1 || super.canRenderFace(level, x, y, z, layer, face);
	}

	public AABB getTileAABB(Level3 level, int x, int y, int z) {
		// Same offset cell box as Tile, but the top stops at y - 0.5.
		return new AABB(x - 1, y - 1, z - 1, x, y - 0.5F, z);
	}

	public AABB getTileRenderAABB(Level3 level, int x, int y, int z) {
		return new AABB(x - 1, y - 1, z - 1, x, y - 0.5F, z, this.mayPick());
	}
}
