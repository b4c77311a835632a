/*
 * Command that asks the sender's level to grow a tree beside the sender. It first checks that the
 * position, shifted one unit lower on each axis, lies strictly inside the level. The result of
 * tryGenTree picks the success or failure message.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class TreeCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.building.tree")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
        if(sender == null) {
            VallaBexServer.logger.info("You cannot spawn a tree from the console!");
        } else if(!((sender.x - 1) > 0 && (sender.x - 1) < sender.getLevel().width && (sender.y - 1) > 0 && (sender.y - 1) < sender.getLevel().height && (sender.z - 1) > 0 && (sender.z - 1) < sender.getLevel().length)) {
            sendMessage(sender, "You're in an invalid level location!", ChatColor.BRIGHT_RED);
        } else {
            // Growth is tried at x + 1 and z + 1 at the sender's height, truncated to int; x =
            // 10.7 gives column 11.
            if(sender.getLevel().tryGenTree((int)(sender.x + 1), (int)(sender.y), (int)(sender.z + 1))) {
                sendMessage(sender, "A tree has been spawned!", ChatColor.LIME);
            } else {
                sendMessage(sender, "A tree could not be spawned! You need grass and light!", ChatColor.BRIGHT_RED);
            }
        }
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Spawn a tree where you are";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
