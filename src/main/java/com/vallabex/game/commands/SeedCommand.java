/*
 * Public command that tells the seed of the sender's level, or of the main level when run from
 * the console. Everyone is allowed unless a plugin handles the permission request.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SeedCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.public.seed")).wasHandled()) {
			return r.hasPermission();
		}
		return true;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
		long seed = sender == null ? getServer().getLevel().getSeed() : sender.getLevel().getSeed();
		sendMessage(sender, "Seed: " + seed, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Shows the level's seed";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
