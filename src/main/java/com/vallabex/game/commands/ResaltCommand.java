/*
 * Chat or console command that replaces the server's static salt with a new 64-character random
 * string, sends a heartbeat and confirms to the caller.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import unnamed.LevelIO;

public class ResaltCommand extends Command {
	
	/**
	 * A plugin's PermissionRequestEvent decides first when it is handled; otherwise the console
	 * (null sender) is always allowed and players need isAdmin.
	 */
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.debug.resalt")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
        VallaBexServer.salt = LevelIO.randomString(64);
        // Sent only after the new salt has been assigned, so the heartbeat follows the
        // replacement.
        getServer().sendHeartbeat();
        sendMessage(sender, "Generated new server salt", ChatColor.LIME);
        return true;
	}

	@Override
	public String getHelpDesc() {
		return "Generates a new salt for the server";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
