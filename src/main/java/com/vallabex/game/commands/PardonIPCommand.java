/*
 * Lifts an IP ban by removing its exact text from the server's IP ban list, and stores the list
 * only when an entry was removed.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class PardonIPCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer; otherwise only a null caller or an admin
		// may pardon.
		if((event = requestPermission(who,"server.admin.moderation.pardonip")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		if(args.length > 1) {
			// After lowercasing, the argument must equal the InetAddress.toString() text that
			// BanIPCommand stored; any other form finds nothing and only gets the red reply.
			if(getServer().getBanIPs().remove(args[1].toLowerCase())) {
				getServer().storeBanIPs();
				sendMessage(who,"IP \""+args[1]+"\" has been pardoned!",ChatColor.LIME);
			}
			else
				sendMessage(who,"IP \""+args[1]+"\" not found in ban list!",ChatColor.BRIGHT_RED);
			return true;
		}
		else
			return false;
	}

	@Override
	public String getHelpDesc() {
		return "Pardons an IP";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <IP>",ChatColor.CYAN);
	}
}
