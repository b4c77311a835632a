/*
 * Chat colours used in server messages; each gives its chat colour code, like the literal &e and
 * &f already in chat strings, and NONE gives no code at all.
 */
package com.vallabex.game;

public enum ChatColor {
	RED("&4"),
	BRIGHT_RED("&c"),
	YELLOW("&e"),
	LIME("&a"),
	CYAN("&b"),
	TEAL("&3"),
	MAGENTA("&d"),
	NONE("");

	private final String code;

	ChatColor(String code) {
		this.code = code;
	}

	@Override
	public final String toString() {
		return code;
	}
}
