/*
 * Command that moves the sender to a named player's position and rotation. The console has no
 * position, so it only gets a log line. An unknown or ambiguous name gets a red reply.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class TPCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.tp")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
		if(sender == null) {
			VallaBexServer.logger.info("You cannot teleport from the console!");
			return true;
		}
		if(args.length < 2) { return false; }
		ServerHandler target = getHandle(args[1]);
		if(target == null) {
			sendMessage(sender, args[1] + " doesn't exist or is ambiguous", ChatColor.RED);
		} else {
			sender.tpTo(target.x, target.y, target.z, target.xrot, target.yrot);
			sendMessage(sender, "Teleported to " + target.getPlayerName() + "!", ChatColor.LIME);
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Teleports you to a player";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0] + " <player>", ChatColor.CYAN);
	}
}
