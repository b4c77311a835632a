/*
 * Command that moves the sender to three float coordinates, keeping the sender's rotation. The
 * console has no position, so it only gets a log line. A number that doesn't parse gets a red
 * reply and returns false.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class TPToCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.tpto")).wasHandled()) {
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
		// args[0] holds the command name, so four entries are needed.
		if(args.length <= 3) { return false; }
		try {
			float x = Float.parseFloat(args[1]);
			float y = Float.parseFloat(args[2]);
			float z = Float.parseFloat(args[3]);
			sender.tpTo(x, y, z, sender.xrot, sender.yrot);
			sendMessage(sender, "Teleported!", ChatColor.LIME);
			return true;
		} catch(NumberFormatException e) {
			sendMessage(sender, "That wasn't right!", ChatColor.RED);
			return false;
		}
	}

	@Override
	public String getHelpDesc() {
		return "Teleports you to a location";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0] + " <x> <y> <z>", ChatColor.CYAN);
	}
}
