/*
 * Sums PerlinNoise layers that are each built in turn from the same Random, so the whole stack
 * depends on its state. Octave i samples at coordinates divided by 2^i and is weighted by 2^i, so
 * the broad octaves dominate.
 */
package unnamed;

import java.util.Random;

public final class OctaveNoise extends NoiseBase {
	private PerlinNoise[] octaves;

	public OctaveNoise(int octaveCount, Random random) {
		this.octaves = new PerlinNoise[octaveCount];

		for(int i = 0; i < octaveCount; ++i) {
			this.octaves[i] = new PerlinNoise(random);
		}

	}

	public final float noise2(float x, float y) {
		float sum = 0.0F;
		float scale = 1.0F;
		PerlinNoise[] octaveArray;
		int count = (octaveArray = this.octaves).length;

		for(int i = 0; i < count; ++i) {
			PerlinNoise p = octaveArray[i];
			// z is fixed at 0, so noise2 is a flat slice; with 8 octaves the weights add up to
			// 255, which lets sums exceed the byte range.
			sum += p.noise(x / scale, y / scale, 0.0F) * scale;
			scale *= 2.0F;
		}

		return sum;
	}

	public final float noise3(float x, float y, float z) {
		float n = 0.0F;
		float scale = 1.0F;
		PerlinNoise[] octaveArray;
		int count = (octaveArray = this.octaves).length;

		for(int i = 0; i < count; ++i) {
			PerlinNoise p = octaveArray[i];
			n += p.noise(x / scale, y / scale, z / scale) * scale;
			scale *= 2.0F;
		}

		return n;
	}
}
