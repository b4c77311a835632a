/*
 * Per-player toggle command. The first use registers a block-change listener bound to the sender
 * and a disconnect listener, and stores both registrations in two maps keyed by the sender. The
 * next use removes and unregisters them. The maps belong to this command object, so the toggle
 * state lasts as long as it does. Console use only logs.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.RegisteredEvent;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.HashMap;

import unnamed.HandlerBlockListener;
import unnamed.PlayerDisconnectListener;

public class SolidCommand extends Command {
	/**
	 * Always gains and loses a key together with leaveEvents, so presence here alone decides which
	 * way the toggle goes.
	 */
	public HashMap<ServerHandler, RegisteredEvent> blockEvents = new HashMap<ServerHandler, RegisteredEvent>();
	public HashMap<ServerHandler, RegisteredEvent> leaveEvents = new HashMap<ServerHandler, RegisteredEvent>();
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.admin.building.solid")).wasHandled()) {
			return r.hasPermission();
		}
		return sender == null || sender.isAdmin;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
        if(sender == null) {
            VallaBexServer.logger.info("You place solid blocks from console!");
        } else if(!blockEvents.containsKey(sender)) {
            sendMessage(sender, "Now placing modolith!", ChatColor.LIME);
            RegisteredEvent event = this.getPluginManager().registerEvent(Event.Type.BLOCK_CHANGE, new HandlerBlockListener(sender), this.basePlugin, Event.Priority.HIGH);
            // The disconnect listener is given this command and the plugin manager, which gives it
            // access to the public maps.
            RegisteredEvent revent = this.getPluginManager().registerEvent(Event.Type.PLAYER_DISCONNECT, new PlayerDisconnectListener(this, this.getPluginManager()), this.basePlugin, Event.Priority.HIGH);
            blockEvents.put(sender, event);
            leaveEvents.put(sender, revent);
        } else {
        	sendMessage(sender, "No longer placing modolith!", ChatColor.LIME);
            // remove returns the stored registration, so one call both clears the entry and
            // supplies what to unregister.
            getPluginManager().unregisterEvent(blockEvents.remove(sender));
            getPluginManager().unregisterEvent(leaveEvents.remove(sender));
        }
        return true;
	}

	@Override
	public String getHelpDesc() {
		return "Replace any block you place with Modolith";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
