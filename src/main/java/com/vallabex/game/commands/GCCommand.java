/*
 * Asks the JVM to collect garbage. Arguments are ignored, no reply is sent and the result is
 * always true. Permission falls back to a null caller or an admin.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class GCCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		if((event = requestPermission(who,"server.admin.gc")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		// System.gc() is only a request; the JVM may ignore it, and the call can block while a
		// collection runs.
		System.gc();
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Triggers the garbage collector";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0],ChatColor.CYAN);
	}

}
