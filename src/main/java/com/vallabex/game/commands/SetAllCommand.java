/*
 * Command that turns every tile of one id on the sender's level into another id through the
 * level's setTile, and reports how many tiles were changed. The console has no level, so it only
 * gets a log line.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SetAllCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.build.setall")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
		if(sender == null) {
			VallaBexServer.logger.info("You cannot replace tiles from the console!");
			return true;
		}
		if(args.length <= 2) { return false; }
		int from, to;
		try {
			from = Integer.parseInt(args[1]);
			to = Integer.parseInt(args[2]);
		} catch(NumberFormatException e) {
			sendMessage(sender, "That wasn't right!", ChatColor.RED);
			return false;
		}
		Level level = sender.getLevel();
		int changed = 0;
		for(int x = 0; x < level.width; x++) {
			for(int y = 0; y < level.height; y++) {
				for(int z = 0; z < level.length; z++) {
					// Only tiles the level actually accepted are counted.
					if(level.getTile(x, y, z) == from && level.setTile(x, y, z, to)) {
						changed++;
					}
				}
			}
		}
		sendMessage(sender, "Changed " + changed + " tiles!", ChatColor.LIME);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Replaces every tile of one id with another";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0] + " <from id> <to id>", ChatColor.CYAN);
	}
}
