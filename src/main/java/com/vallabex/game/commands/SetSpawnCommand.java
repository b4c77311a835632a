/*
 * Command that moves the current level's spawn to the sender's position and rotation, refusing the
 * console and any position outside the level box. Permission is first left to a plugin event, then
 * falls back to console-or-admin.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SetSpawnCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.setspawn")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
        // The console has no position or level, so it only gets a log line, and the command still
        // returns true.
        if(sender == null) {
            VallaBexServer.logger.info("You cannot set the spawn point from the console!");
        } else {
        	Level level = sender.getLevel();
            // Bounds are strict at both ends: a coordinate of exactly 0, or one equal to width,
            // height or length, is rejected.
            if(sender.x > 0 && sender.x < level.width && sender.y > 0 && sender.y < level.height && sender.z > 0 && sender.z < level.length) {
                level.setSpawn(sender.x, sender.y, sender.z, sender.xrot, sender.yrot);
                sendMessage(sender, "Set spawn point!", ChatColor.YELLOW);
            } else {
                sendMessage(sender, "You're in an invalid level location!", ChatColor.BRIGHT_RED);
            }
        }
        return true;
	}

	@Override
	public String getHelpDesc() {
		return "Sets the spawnpoint for the level";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
