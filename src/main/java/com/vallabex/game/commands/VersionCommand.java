/*
 * Public command that tells the server version and the client version it supports. Everyone is
 * allowed unless a plugin handles the permission request.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class VersionCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.public.version")).wasHandled()) {
			return r.hasPermission();
		}
		return true;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
		sendMessage(sender, "Server version " + Server.getVersion() + " for client " + Server.getClientVersion(), ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Shows the server version";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
