/*
 * Command event tagged SERVER_COMMAND, fired before a command runs; cancelling it stops the
 * command. The handler is the sender, or null for the console, and the command is the line as typed.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class ServerCommandEvent extends ServerEvent {
	private final ServerHandler handler;
	private final String command;

	public ServerCommandEvent(ServerHandler sender, String command) {
		super(Type.SERVER_COMMAND);
		this.handler = sender;
		this.command = command;
	}

	public ServerHandler getHandler() {
		return handler;
	}

	public String getCommand() {
		return command;
	}
}
