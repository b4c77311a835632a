/*
 * Builds two static tables the first time the class is used. items is the ordered list of tools a
 * player can pick: one BuildTool per placeable tile id, then a final RocketTool. allowedTileIds is a
 * list of tile ids. Both are filled once, in the static initializer, from the public ids on Tile,
 * so every Tile constant named here must exist when this class loads or class initialisation
 * fails. Both lists are public and mutable, so an edit made anywhere is seen by every later
 * reader.
 */
package unnamed;

import com.vallabex.game.level.tile.Tile;

import java.util.ArrayList;

public final class BlockPalette {

	/**
	 * Holds 0 followed by the Tile ids in the order added below. As an ArrayList it keeps
	 * duplicates, and a contains lookup scans it linearly.
	 */
	public static ArrayList<Integer> allowedTileIds;

	/**
	 * The selectable tools; the first nine fill a new player's hotbar.
	 */
	public static ArrayList<Tool> items;

	static {
		// Order matters because Player copies entries 0 to 8 into each new hotbar. The first nine
		// tools here, stone through elevator, are what every new player starts with, and the list
		// must hold at least nine entries.
		items = new ArrayList<Tool>();
		items.add(new BuildTool(Tile.stone.id));
		items.add(new BuildTool(Tile.stonebrick.id));
		items.add(new BuildTool(Tile.bricks.id));
		items.add(new BuildTool(Tile.dirt.id));
		items.add(new BuildTool(Tile.woodplank.id));
		items.add(new BuildTool(Tile.glass.id));
		items.add(new BuildTool(Tile.log.id));
		items.add(new BuildTool(Tile.trampoline.id));
		items.add(new BuildTool(Tile.elevator.id));
		items.add(new BuildTool(Tile.dislodgerblock.id));
		items.add(new BuildTool(Tile.conveyor.id));
		items.add(new BuildTool(Tile.dynamite.id));
		items.add(new BuildTool(Tile.leaves.id));
		items.add(new BuildTool(Tile.grass.id));
		items.add(new BuildTool(Tile.sponge.id));
		items.add(new BuildTool(Tile.plant.id));
		items.add(new BuildTool(Tile.rose.id));
		items.add(new BuildTool(Tile.dandelion.id));
		items.add(new BuildTool(Tile.sand.id));
		items.add(new BuildTool(Tile.gravel.id));
		items.add(new BuildTool(Tile.siding.id));
		items.add(new BuildTool(Tile.coalore.id));
		items.add(new BuildTool(Tile.ironore.id));
		items.add(new BuildTool(Tile.goldore.id));
		items.add(new BuildTool(Tile.diamondore.id));
		items.add(new BuildTool(Tile.coalblock.id));
		items.add(new BuildTool(Tile.ironblock.id));
		items.add(new BuildTool(Tile.goldblock.id));
		items.add(new BuildTool(Tile.diamondblock.id));
		items.add(new BuildTool(Tile.canvas_white.id));
		items.add(new BuildTool(Tile.canvas_black.id));
		items.add(new BuildTool(Tile.canvas_grey.id));
		items.add(new BuildTool(Tile.canvas_red.id));
		items.add(new BuildTool(Tile.canvas_orange.id));
		items.add(new BuildTool(Tile.canvas_yellow.id));
		items.add(new BuildTool(Tile.canvas_green.id));
		items.add(new BuildTool(Tile.canvas_lime.id));
		items.add(new BuildTool(Tile.canvas_turquoise.id));
		items.add(new BuildTool(Tile.canvas_cyan.id));
		items.add(new BuildTool(Tile.canvas_lightblue.id));
		items.add(new BuildTool(Tile.canvas_blue.id));
		items.add(new BuildTool(Tile.canvas_indigo.id));
		items.add(new BuildTool(Tile.canvas_violet.id));
		items.add(new BuildTool(Tile.canvas_pink.id));
		items.add(new BuildTool(Tile.canvas_magenta.id));
		items.add(new BuildTool(Tile.bookshelf_empty.id));
		items.add(new BuildTool(Tile.bookshelf.id));
		items.add(new BuildTool(Tile.obsidian.id));
		items.add(new BuildTool(Tile.rope.id));
		items.add(new BuildTool(Tile.gear.id));
		items.add(new BuildTool(Tile.step.id));
		items.add(new BuildTool(Tile.doubleStep.id));
		items.add(new BuildTool(Tile.scaffold.id));
		// The only entry that is not a BuildTool; it sits past the nine hotbar slots, so it is
		// reached only through the full list.
		items.add(new RocketTool());

		// Holds conveyor_backward, conveyor_left and conveyor_right, which have no BuildTool in
		// items, while RocketTool has no id here. The two lists do not match one to one, so adding
		// a placeable tile means editing both.
		allowedTileIds = new ArrayList<Integer>();
		// 0 is added as a plain number, not through a Tile constant; it is the id
		// HandlerBlockListener writes to clear a cell and the one TileStacker's climb stops on.
		allowedTileIds.add(0);
		allowedTileIds.add(Tile.stone.id);
		allowedTileIds.add(Tile.dirt.id);
		allowedTileIds.add(Tile.stonebrick.id);
		allowedTileIds.add(Tile.woodplank.id);
		allowedTileIds.add(Tile.trampoline.id);
		allowedTileIds.add(Tile.elevator.id);
		allowedTileIds.add(Tile.plant.id);
		allowedTileIds.add(Tile.glass.id);
		allowedTileIds.add(Tile.log.id);
		allowedTileIds.add(Tile.leaves.id);
		allowedTileIds.add(Tile.grass.id);
		allowedTileIds.add(Tile.sponge.id);
		allowedTileIds.add(Tile.rose.id);
		allowedTileIds.add(Tile.dandelion.id);
		allowedTileIds.add(Tile.sand.id);
		allowedTileIds.add(Tile.gravel.id);
		allowedTileIds.add(Tile.siding.id);
		allowedTileIds.add(Tile.dynamite.id);
		allowedTileIds.add(Tile.conveyor.id);
		allowedTileIds.add(Tile.conveyor_backward.id);
		allowedTileIds.add(Tile.conveyor_left.id);
		allowedTileIds.add(Tile.conveyor_right.id);
		allowedTileIds.add(Tile.coalore.id);
		allowedTileIds.add(Tile.ironore.id);
		allowedTileIds.add(Tile.goldore.id);
		allowedTileIds.add(Tile.coalblock.id);
		allowedTileIds.add(Tile.ironblock.id);
		allowedTileIds.add(Tile.goldblock.id);
		allowedTileIds.add(Tile.dislodgerblock.id);
		allowedTileIds.add(Tile.bricks.id);
		allowedTileIds.add(Tile.canvas_white.id);
		allowedTileIds.add(Tile.canvas_black.id);
		allowedTileIds.add(Tile.canvas_grey.id);
		allowedTileIds.add(Tile.canvas_red.id);
		allowedTileIds.add(Tile.canvas_orange.id);
		allowedTileIds.add(Tile.canvas_yellow.id);
		allowedTileIds.add(Tile.canvas_green.id);
		allowedTileIds.add(Tile.canvas_lime.id);
		allowedTileIds.add(Tile.canvas_turquoise.id);
		allowedTileIds.add(Tile.canvas_cyan.id);
		allowedTileIds.add(Tile.canvas_lightblue.id);
		allowedTileIds.add(Tile.canvas_blue.id);
		allowedTileIds.add(Tile.canvas_indigo.id);
		allowedTileIds.add(Tile.canvas_violet.id);
		allowedTileIds.add(Tile.canvas_pink.id);
		allowedTileIds.add(Tile.canvas_magenta.id);
		allowedTileIds.add(Tile.bookshelf_empty.id);
		allowedTileIds.add(Tile.bookshelf.id);
		allowedTileIds.add(Tile.obsidian.id);
		allowedTileIds.add(Tile.rope.id);
		allowedTileIds.add(Tile.gear.id);
		allowedTileIds.add(Tile.step.id);
		allowedTileIds.add(Tile.doubleStep.id);
		allowedTileIds.add(Tile.diamondblock.id);
		allowedTileIds.add(Tile.diamondore.id);
		allowedTileIds.add(Tile.scaffold.id);
	}
}
