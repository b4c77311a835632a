/*
 * Lifts a name ban by its text alone, so the player needn't be connected. The ban list is stored
 * only when an entry was actually removed.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class PardonCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer; otherwise only a null caller or an admin
		// may pardon.
		if((event = requestPermission(who,"server.admin.moderation.pardon")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		if(args.length > 1) {
			// The input is lowercased to match the key BanCommand stores, e.g. "/pardon Bob"
			// removes "bob"; the result of remove picks which reply is sent.
			if(getServer().getBans().remove(args[1].toLowerCase())) {
				getServer().storeBans();
				sendMessage(who,"Player \""+args[1]+"\" has been pardoned!",ChatColor.LIME);
			}
			else
				sendMessage(who,"Player \""+args[1]+"\" not found in ban list!",ChatColor.BRIGHT_RED);
			return true;
		}
		else
			return false;
	}

	@Override
	public String getHelpDesc() {
		return "Pardons a player";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <player>",ChatColor.CYAN);
	}
}
