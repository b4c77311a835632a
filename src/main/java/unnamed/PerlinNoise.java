/*
 * Produces three-dimensional gradient noise. The constructor shuffles a 256-entry permutation with
 * the given Random and mirrors it into 512 slots. noise hashes the lattice cell's corners through
 * that table, takes a gradient dot product at each of the eight corners, and blends them with a
 * quintic fade.
 */
package unnamed;

import java.util.Random;

public final class PerlinNoise extends NoiseBase {
	/**
	 * Doubled so lookups such as perm[A + 1], whose index can reach 511, never need wrapping.
	 */
	private int[] perm = new int[512];

	public PerlinNoise(Random random) {
		int i;
		for(i = 0; i < 256; this.perm[i] = i++) {
			;
		}

		// Shuffle the table and mirror it into the upper half
		for(i = 0; i < 256; ++i) {
			// Swaps i with a random j in [i, 255]; later swaps never touch index i again, so
			// mirroring it right away is final.
			int j = random.nextInt(256 - i) + i;
			int k = this.perm[i];
			this.perm[i] = this.perm[j];
			this.perm[j] = k;
			this.perm[i + 256] = this.perm[i];
		}

	}

	public final float noise(float x, float y, float z) {
		int X;
		// Masking with 255 makes the pattern repeat every 256 units on each axis.
		X = (int) Math.floor(x) & 255;
		int Y = (int) Math.floor(y) & 255;
		int Z = (int) Math.floor(z) & 255;
		x = (float) (x - Math.floor(x));
		y = (float) (y - Math.floor(y));
		z = (float) (z - Math.floor(z));
		float u = fade(x);
		float v = fade(y);
		float w = fade(z);
		int A = this.perm[X] + Y;
		int AA = this.perm[A] + Z;
		int AB = this.perm[A + 1] + Z;
		int B = this.perm[X + 1] + Y;
		int BA = this.perm[B] + Z;
		int BB = this.perm[B + 1] + Z;
		float a10 = grad(this.perm[AA], x, y, z);
		float a12 = grad(this.perm[BA], x - 1.0f, y, z);
		float a14 = grad(this.perm[AB], x, y - 1.0f, z);
		float a16 = grad(this.perm[BB], x - 1.0f, y - 1.0f, z);
		// Blends along x, then y, then z; the x parameter is reused to hold the last corner's
		// gradient.
		a10 += u * (a12 - a10);
		a14 += u * (a16 - a14);
		a10 += v * (a14 - a10);
		a14 = grad(this.perm[AA + 1], x, y, z - 1.0f);
		a12 = grad(this.perm[BA + 1], x - 1.0f, y, z - 1.0f);
		a16 = grad(this.perm[AB + 1], x, y - 1.0f, z - 1.0f);
		x = grad(this.perm[BB + 1], x - 1.0f, y - 1.0f, z - 1.0f);
		a14 += u * (a12 - a14);
		a16 += u * (x - a16);
		a14 += v * (a16 - a14);
		return a10 + w * (a14 - a10);
	}

	private static float fade(float t) {
		// 6t^5 - 15t^4 + 10t^3 runs from 0 to 1 with flat first and second derivatives at both
		// ends; t 0.5 gives 0.5.
		return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
	}

	private static float grad(int hash, float x, float y, float z) {
		float u;
		float v;
		u = (hash & 15) < 8 ? x : y;
		// The low four hash bits pick two axes and bits 0 and 1 their signs; for example, hash 5
		// gives -x + z.
		v = (hash & 15) < 4 ? y : ((hash & 15) != 12 && (hash & 15) != 14 ? z : x);
		return ((hash & 1) == 0 ? u : -u) + ((hash & 2) == 0 ? v : -v);
	}
}
