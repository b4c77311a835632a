/*
 * Disconnects a named player after the permission check, using a default or custom reason. Unlike
 * the ban commands, it records or stores nothing on the server.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class KickCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer; otherwise only a null caller or an admin
		// may kick.
		if((event = requestPermission(who,"server.admin.moderation.kick")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		ServerHandler victim;
		// Without a player name it returns false and disconnects no one.
		if(args.length > 1) {
			if((victim = getHandle(args[1])) != null) {
				String reason = "You have been kicked from the server";
				if(args.length > 2) {
					reason = "Kicked:";
					// e.g. "/kick bob stop spamming" gives "Kicked: stop spamming".
					for(int i = 2;i < args.length;i++)
						reason += " "+args[i];
				}
				victim.disconnect(reason);
				sendMessage(who,args[1]+" has been kicked!",ChatColor.YELLOW);
			}
			else
				sendMessage(who,args[1]+" doesn't exist or is ambiguous",ChatColor.RED);
			return true;
		}
		else
			return false;
	}

	@Override
	public String getHelpDesc() {
		return "Kicks the player";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <player> [reason]",ChatColor.CYAN);
	}

}
