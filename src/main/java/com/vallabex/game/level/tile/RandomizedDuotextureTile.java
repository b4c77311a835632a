/*
 * Faces 1 and 2 keep one texture. Side faces pick from sideTex using the same seed and position
 * hash as RandomTextureTile, so a cell's sides stay the same for a given seed.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;

public class RandomizedDuotextureTile extends Tile
{
	final int[] sideTex;
	
	protected RandomizedDuotextureTile(int id, int topTex, int[] sideTex)
	{
		super(id, topTex);
		this.sideTex = sideTex;
	}
	
	public int getTextureFromFace(int face, Level3 level, float x, float y, float z)
	{
		if(face == 1 || face == 2)
			return this.texCoord;
		else
		{
			long seed = level.seed;
	        long result = seed * ((long)x + level.width * ((long)z + (long)level.length * (long)y));
	        result = randomizeLong(result);
	        int rand = (int) (result % this.sideTex.length);
	        // Java's remainder keeps the sign of the dividend, so a negative result is shifted up.
	        // Example: -2 % 3 is -2, which gives index 1.
	        if(rand < 0)
	        {
	        	rand+=this.sideTex.length;
	        }
	        return this.sideTex[rand];
		}
	}
	
	public long randomizeLong(long value) {
        value = value ^ (value >> 12);
        value = value ^ (value << 25);
        value = value ^ (value >> 27);
        return value * 2685821657736338717l;
    }
}
