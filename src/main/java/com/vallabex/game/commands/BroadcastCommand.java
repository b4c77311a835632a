/*
 * Sends one chat packet to every client, made of all the words after the command name and prefixed
 * with a magenta "[CONSOLE] " tag. With no words it returns false and sends nothing.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

public class BroadcastCommand extends Command {
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		// A handled permission event decides the answer; otherwise a null caller or an admin may
		// broadcast.
		if((event = requestPermission(who,"server.admin.broadcast")).wasHandled())
			return event.hasPermission();
		if(who != null && !who.isAdmin)
			return false;
		return true;
	}
	@Override
	public boolean execute(String args[], ServerHandler who) {
		if(args.length >= 2) {
			StringBuilder builder = new StringBuilder();
			// Each word gets a trailing space and the last one is cut off; because at least one
			// word is guaranteed, the length never goes negative, e.g. "/say hi all" gives "hi
			// all".
			for(int i = 1;i < args.length;i++)
				builder.append(args[i]+" ");
			builder.setLength(builder.length() - 1);
			VallaBexServer.broadcast(new Packet9Chat(ChatColor.MAGENTA+"[CONSOLE] "+builder.toString()),null);
			return true;
		}
		else
			return false;
	}

	@Override
	public String getHelpDesc() {
		return "Sends a server message to all players";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who, "/"+args[0]+" <message>",ChatColor.CYAN);
	}
}
