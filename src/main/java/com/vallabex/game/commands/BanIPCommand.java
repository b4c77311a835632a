/*
 * Bans a player's address: after the permission check it resolves the named player, adds the
 * socket's address text to the server's IP ban list, stores that list and then disconnects the
 * player with a default or custom reason.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class BanIPCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer outright; otherwise a null caller or an
		// admin is allowed and any other player is refused.
		if((event = requestPermission(who,"server.admin.moderation.banip")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		ServerHandler victim;
		if(args.length > 1) {
			if((victim = getHandle(args[1])) != null) {
				// The key is the text from InetAddress.toString(), not the typed name, and
				// PardonIPCommand removes only an exact lowercased match of that text.
				getServer().getBanIPs().add(victim.socket.getInetAddress().toString());
				getServer().storeBanIPs();
				String reason = "You have been banned from the server";
				if(args.length > 2) {
					reason = "Banned:";
					// Reason words are joined with spaces, e.g. "/banip bob griefing" gives
					// "Banned: griefing".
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
		return "Bans the player's IP";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <player> [reason]",ChatColor.CYAN);
	}
}
