/*
 * Moves levels between files and Level wrappers through LevelIO. A successful load is wrapped in a
 * new ServerLevel and then a Level. A failed load gives null, and a store reports LevelIO.save's
 * result.
 */
package com.vallabex.game.api.abstraction;

import java.io.File;

import unnamed.Level3;
import unnamed.LevelIO;
import unnamed.ServerLevel;

public class LevelLoader {
	/**
	 * Load a level file and return it as a Level.
	 * @see Level
	 * @param file The file to load the level from.
	 * @return The loaded Level, or null if it could not be loaded
	 */
	public static Level loadFile(File file) {
		Level3 l;
		// Stops at null so no wrapper is built around a failed load.
		if ((l = LevelIO.load(file)) == null) return null;
		else return new Level(new ServerLevel(l));
	}
	
	/**
	 * Store a Level in a file.
	 * @see Level
	 * @param file The file to store the level in.
	 * @param level The Level instance to get the file's data from
	 */
	public static boolean storeFile(File file, Level level) {
		return LevelIO.save(level.baseClass, file);
	}
}
