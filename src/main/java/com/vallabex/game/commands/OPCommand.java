/*
 * Grants operator status: adds the player's lowercased name to the server's admin set, sets
 * isAdmin on the live handle, stores the list and then tells both the target and the caller.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

public class OPCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer; otherwise only a null caller or an admin
		// may grant it.
		if((event = requestPermission(who,"server.admin.op")).wasHandled())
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
				// The name is lowercased so the key has the same form that DeOPCommand removes.
				getServer().getAdmins().add(victim.getPlayerName().toLowerCase());
				// Setting the flag on the handle lets the player pass the isAdmin checks right
				// away.
				victim.isAdmin = true;
				getServer().storeOps();
				victim.sendPacket(new Packet9Chat("&eYou are now an operator!"));
				sendMessage(who,args[1]+" was added to the operator list!",ChatColor.LIME);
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
		return "Sets the player as an operator";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" <player>",ChatColor.CYAN);
	}

}
