/*
 * Picks a texture for each cell from the level seed and the cell position, so a cell always shows
 * the same texture for a given seed.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class RandomTextureTile extends Tile
{
	private final int[] textures;
	
	protected RandomTextureTile(int id, int[] tex)
	{
		// tex must be non-empty; tex[0] also serves as the base texture.
		super(id, tex[0]);
		this.textures = tex;
	}
	
	public int getTextureFromFace(final int face, final Level3 level, final float x, final float y, final float z) {
		long seed = level.seed;
        // The position is flattened to x + width * (z + length * y) and multiplied by the seed.
        long result = seed * ((long)x + level.width * ((long)z + (long)level.length * (long)y));
        result = randomizeLong(result);
        // The remainder is always smaller in size than the length, so abs keeps the index within 0
        // to length - 1.
        long rand = Math.abs(result % this.textures.length);
        return this.textures[(int) rand];
    }
	
	public long randomizeLong(long value) {
        value = value ^ (value >> 12);
        value = value ^ (value << 25);
        value = value ^ (value >> 27);
        return value * 2685821657736338717l;
    }

}
