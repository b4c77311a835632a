/*
 * Builds two static tables the first time the class is used. items is the ordered list of tools a
 * player can pick: one BuildTool per placeable tile id, then a final RocketTool. solidTileIds is a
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
	public static ArrayList<Integer> solidTileIds;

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
		solidTileIds = new ArrayList<Integer>();
		// 0 is added as a plain number, not through a Tile constant; it is the id
		// HandlerBlockListener writes to clear a cell and the one TileStacker's climb stops on.
		solidTileIds.add(0);
		solidTileIds.add(Tile.stone.id);
		solidTileIds.add(Tile.dirt.id);
		solidTileIds.add(Tile.stonebrick.id);
		solidTileIds.add(Tile.woodplank.id);
		solidTileIds.add(Tile.trampoline.id);
		solidTileIds.add(Tile.elevator.id);
		solidTileIds.add(Tile.plant.id);
		solidTileIds.add(Tile.glass.id);
		solidTileIds.add(Tile.log.id);
		solidTileIds.add(Tile.leaves.id);
		solidTileIds.add(Tile.grass.id);
		solidTileIds.add(Tile.sponge.id);
		solidTileIds.add(Tile.rose.id);
		solidTileIds.add(Tile.dandelion.id);
		solidTileIds.add(Tile.sand.id);
		solidTileIds.add(Tile.gravel.id);
		solidTileIds.add(Tile.siding.id);
		solidTileIds.add(Tile.dynamite.id);
		solidTileIds.add(Tile.conveyor.id);
		solidTileIds.add(Tile.conveyor_backward.id);
		solidTileIds.add(Tile.conveyor_left.id);
		solidTileIds.add(Tile.conveyor_right.id);
		solidTileIds.add(Tile.coalore.id);
		solidTileIds.add(Tile.ironore.id);
		solidTileIds.add(Tile.goldore.id);
		solidTileIds.add(Tile.coalblock.id);
		solidTileIds.add(Tile.ironblock.id);
		solidTileIds.add(Tile.goldblock.id);
		solidTileIds.add(Tile.dislodgerblock.id);
		solidTileIds.add(Tile.bricks.id);
		solidTileIds.add(Tile.canvas_white.id);
		solidTileIds.add(Tile.canvas_black.id);
		solidTileIds.add(Tile.canvas_grey.id);
		solidTileIds.add(Tile.canvas_red.id);
		solidTileIds.add(Tile.canvas_orange.id);
		solidTileIds.add(Tile.canvas_yellow.id);
		solidTileIds.add(Tile.canvas_green.id);
		solidTileIds.add(Tile.canvas_lime.id);
		solidTileIds.add(Tile.canvas_turquoise.id);
		solidTileIds.add(Tile.canvas_cyan.id);
		solidTileIds.add(Tile.canvas_lightblue.id);
		solidTileIds.add(Tile.canvas_blue.id);
		solidTileIds.add(Tile.canvas_indigo.id);
		solidTileIds.add(Tile.canvas_violet.id);
		solidTileIds.add(Tile.canvas_pink.id);
		solidTileIds.add(Tile.canvas_magenta.id);
		solidTileIds.add(Tile.bookshelf_empty.id);
		solidTileIds.add(Tile.bookshelf.id);
		solidTileIds.add(Tile.obsidian.id);
		solidTileIds.add(Tile.rope.id);
		solidTileIds.add(Tile.gear.id);
		solidTileIds.add(Tile.step.id);
		solidTileIds.add(Tile.doubleStep.id);
		solidTileIds.add(Tile.diamondblock.id);
		solidTileIds.add(Tile.diamondore.id);
		solidTileIds.add(Tile.scaffold.id);
	}
}
