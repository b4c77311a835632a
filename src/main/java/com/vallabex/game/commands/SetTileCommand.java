/*
 * Command that sets one block of the sender's level, or of the main level from the console, from
 * four integer arguments and returns whatever the level's setTile reports.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SetTileCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.build.settile")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
        // args[0] holds the command name, so five entries are needed; "/settile 1 2 3 4" has
        // length 5 and passes, while one missing value returns false.
        if(args.length <= 4) { return false; }
        try {
            int x = Integer.parseInt(args[1]);
            int y = Integer.parseInt(args[2]);
            int z = Integer.parseInt(args[3]);
            int id = Integer.parseInt(args[4]);
            return (sender == null ? getServer().getLevel() : sender.getLevel()).setTile(x, y, z, id);
        } catch(Exception e) {
            sendMessage(sender, "That wasn't right!", ChatColor.RED);
            return false;
        }
	}

	@Override
	public String getHelpDesc() {
		return "Sets one tile on the map";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0] + " <x> <y> <z> <id>", ChatColor.CYAN);
	}
}
