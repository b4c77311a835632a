/*
 * Lists the level generation styles, parses user text into one, and maps each style to the
 * generator that builds a Level3. fromNameOrId accepts a position number, a display name or a
 * constant name and falls back to a default. getGenerator then constructs a new generator for the
 * chosen style.
 */
package com.vallabex.game.level.gen;

import unnamed.CaveLevelGenerator;
import unnamed.FlatLevelGenerator;
import unnamed.TerrainGenerator;
import unnamed.LevelSource;
import unnamed.Level3;
import unnamed.NoiseLevelGenerator;
import unnamed.NormalLevelGenerator;
import unnamed.TerrainLevelGenerator;

public enum GenType {
    CURRENT       (0, "Current"),
    CLASSIC       (1, "Classic"),
    /**
     * Shares id 1 with CLASSIC, so the id field alone does not identify a constant.
     */
    CLASSIC_BUGGED(1, "Classic Bugged"),
    EARLYDEV      (2, "pre-a0.0.0"),
    FLAT          (3, "Flat"),
    PERLIN_3D     (4, "3D Perlin (TEST)");
    
    public final int id;
    public final String name;
    
    GenType(int id, String name) {
        this.id = id;
        this.name = name;
    }
    
    public static GenType standardValue() {
        return GenType.CURRENT;
    }
    
    @Override
    public final String toString() {
        return this.name;
    }
    
    public static GenType fromNameOrId(String s) {
        return fromNameOrId(s, standardValue());
    }
    
    public static GenType fromNameOrId(String s, GenType def) {
        try {
            int id = Integer.parseInt(s);
            // The number is used as a position in values(), not matched against the id field, so
            // "2" returns CLASSIC_BUGGED; numbers out of range go on to name matching.
            if (values().length > id && id >= 0) {
                return values()[id];
            }
        } catch (NumberFormatException e) {
            // Not an int
        }
        for (GenType t : values()) {
            // Matching is case-insensitive and trimmed, so "flat", "PERLIN_3D" and "3d perlin
            // (test)" all match; parseInt does not trim, so " 3" reaches this loop.
            if (t.name.equalsIgnoreCase(s.trim()) ||
                    t.name().equalsIgnoreCase(s.trim()))
                return t;
        }
        return def;
    }
    
    public final TerrainGenerator getGenerator(Level3 level, LevelSource source, GenProperties properties) {
        return get(this, level, source, properties);
    }
    
    private static TerrainGenerator get(GenType type, Level3 level, LevelSource source, GenProperties properties) {
        switch (type) {
            case CLASSIC:
                return new NoiseLevelGenerator(level, source, properties);
            case CLASSIC_BUGGED:
                return new CaveLevelGenerator(level, source, properties);
            case EARLYDEV:
                return new NoiseLevelGenerator(level, source, properties);
            case FLAT:
                return new FlatLevelGenerator(level, source, properties);
            case PERLIN_3D:
                return new NormalLevelGenerator(level, source, properties);
            // Unlisted cases share CURRENT's terrain generator; CLASSIC and EARLYDEV both get the
            // noise generator.
            default:
            case CURRENT:
                return new TerrainLevelGenerator(level, source, properties);
        }
    }
}
