/*
 * Sends the caller the connected players' names, three to a line, under a magenta header. Anyone
 * may run it unless a permission listener handles the request.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class ListCommand extends Command {

	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		if((event = requestPermission(who,"server.public.list")).wasHandled())
			return event.hasPermission();
		return true;
	}
	@Override
	public boolean execute(String[] args, ServerHandler who) {
		int cols = 0;
		String row = "";
		sendMessage(who,"Connected users:",ChatColor.MAGENTA);
		for(ServerHandler handle : VallaBexServer.getHandlers()) {
			cols++;
			row += handle.getPlayerName()+", ";
			// A full row is sent with its trailing ", " kept, and then the row and the counter
			// reset.
			if(cols == 3) {
				sendMessage(who,row,ChatColor.NONE);
				row = "";
				cols = 0;
			}
		}
		// A last, partial row is cut at its final comma, e.g. four players send "a, b, c, " and
		// then "d". With no players only the header is sent.
		if(cols != 0)
			sendMessage(who,row.substring(0,row.lastIndexOf(",")),ChatColor.NONE);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Lists currently connected users";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0],ChatColor.CYAN);
	}

}
