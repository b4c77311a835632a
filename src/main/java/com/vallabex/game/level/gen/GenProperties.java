/*
 * The settings a level is generated from: its size, the seed (null for a random one), the
 * generator style and the feature flags the generators read.
 */
package com.vallabex.game.level.gen;

import org.apache.commons.lang3.mutable.MutableBoolean;

public class GenProperties {
	public int width = 256;
	public int height = 64;
	public int length = 256;
	public Long seed = null;
	public GenType generator = GenType.standardValue();
	public MutableBoolean hasBounds = new MutableBoolean(true);
	public MutableBoolean hasCaves = new MutableBoolean(true);
	public MutableBoolean hasOres = new MutableBoolean(true);
	public MutableBoolean hasLiquids = new MutableBoolean(true);
	public MutableBoolean hasSediment = new MutableBoolean(true);
	public MutableBoolean hasPlants = new MutableBoolean(true);
}
