/*
 * Common base of the noise sources, PerlinNoise and OctaveNoise.
 */
package unnamed;

public abstract class NoiseBase {
}
