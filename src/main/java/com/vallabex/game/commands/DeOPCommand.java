/*
 * Revokes operator status: removes the player's lowercased name from the server's admin set,
 * clears the isAdmin flag on the live handle, stores the list and then tells both the target and
 * the caller.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

public class DeOPCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer; otherwise only a null caller or an admin
		// may continue.
		if((event = requestPermission(who,"server.admin.deop")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		if(args.length >= 2) {
			ServerHandler victim;
			if((victim = getHandle(args[1])) != null) {
				// It removes the same lowercased key that OPCommand adds, so input in mixed case
				// still matches.
				getServer().getAdmins().remove(victim.getPlayerName().toLowerCase());
				// The permission checks here read isAdmin directly, so without this line the
				// player would still pass them even though the name is gone from the list.
				victim.isAdmin = false;
				getServer().storeOps();
				victim.sendPacket(new Packet9Chat("&eYou are no longer an operator!"));
				sendMessage(who,args[1]+" was removed from the operator list!",ChatColor.LIME);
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
		return "Removes the player as an operator";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <player>",ChatColor.CYAN);
	}

}
