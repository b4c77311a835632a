/*
 * Base class for plugins. PluginManager creates the subclass, sets pluginManager, then calls init,
 * and calls destroy on unload or reload. Every helper forwards to pluginManager, so none of them
 * can be used from a constructor, before that field is set.
 */
package com.vallabex.game.api;

import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;

import java.io.File;

public abstract class JavaPlugin {
	public abstract void init();
	public abstract void destroy();
	
	PluginManager pluginManager;
	
	public final PluginManager getManager() {
		return pluginManager;
	}

    /**
     * Get the Server class
     * @return The Server
     */
    public final Server getServer() {
    	return pluginManager.getServer();
    }

	public final File getPluginDirectory() {
		// The directory is named after the plugin's registered name, inside the manager's plugin
		// directory, and mkdirs creates it on each call if it is missing.
		File dir = new File(pluginManager.getPluginDirectory(), pluginManager.getPluginName(this));
		dir.mkdirs();
		return dir;
	}
	
	public final Command registerCommand(String commandName, Command command, boolean overwrite) {
		// A null name or command returns null without reaching the manager.
		if (commandName == null || command == null)
            return null;
        return pluginManager.registerCommand(this, commandName, command, overwrite);
	}
	
	public final RegisteredEvent registerEvent(Event.Type eventType, EventListener listener, Event.Priority priority) {
		// Any null argument returns null and registers nothing.
		if (eventType == null || listener == null || priority == null) {
			return null;
		}
		
		return pluginManager.registerEvent(eventType, listener, this, priority);
	}
	
	public final void unregisterEvent(RegisteredEvent event) {
		pluginManager.unregisterEvent(event);
	}
}
