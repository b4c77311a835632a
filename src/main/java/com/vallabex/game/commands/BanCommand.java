/*
 * Bans a player by name: after the permission check it resolves the player's handle, puts the
 * lowercased name in the server's ban list, stores that list and then disconnects the player with
 * a default or custom reason.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class BanCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A permission event that a listener handled decides the answer outright; otherwise a null
		// caller or an admin is allowed and any other player is refused.
		if((event = requestPermission(who,"server.admin.moderation.ban")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		ServerHandler victim;
		if(args.length > 1) {
			// A null handle only gets the red reply, and the ban list is left unchanged.
			if((victim = getHandle(args[1])) != null) {
				// The name is stored lowercased so that PardonCommand's lowercased lookup matches
				// it, and the ban is stored before the disconnect.
				getServer().getBans().add(victim.getPlayerName().toLowerCase());
				getServer().storeBans();
				String reason = "You have been banned from the server";
				if(args.length > 2) {
					reason = "Banned:";
					// The words after the name are joined with single spaces, e.g. "/ban bob spam
					// bots" gives "Banned: spam bots".
					for(int i = 2;i < args.length;i++)
						reason += " "+args[i];
				}
				victim.disconnect(reason);
				sendMessage(who,args[1]+" has been banned!",ChatColor.YELLOW);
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
		return "Bans the player";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <player> [reason]",ChatColor.CYAN);
	}

}
