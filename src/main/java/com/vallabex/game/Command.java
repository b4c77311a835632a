/*
 * Base class for chat commands: a subclass supplies the permission check, the execution, the help
 * text and the usage output. The protected helpers let a subclass reach the server, the plugin
 * manager and other players. getServer, getPluginManager and requestPermission all read through
 * registeredHandler, so that field must be set before any of them runs. sendMessage and getHandle
 * go through static methods and work without it.
 */
package com.vallabex.game;

import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.PluginManager;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import unnamed.CommandRegistry;

/**
 * The basic class for commands. Extend Command to add new commands to VallaBex.
 */
public abstract class Command {

    /**
     * Command permission check.
     * @param args The command arguments
     * @return If the user(with ServerHandler handle) has permission to execute this command
     */
    public abstract boolean hasPermission(String[] args, ServerHandler handle);

    /**
     * Final, so a subclass can read the handler but cannot change how it is looked up; it returns
     * the same object as the public field below.
     */
    protected final CommandRegistry getRegisteredHandler() {
        return registeredHandler;
    }

    /**
     * Public and mutable, and nothing in this class assigns it, so it stays null until outside
     * code sets it. Any helper that dereferences it throws NullPointerException while it is null.
     */
    public CommandRegistry registeredHandler;

    /**
     * Execute the command.
     * @param args The arguments passed in
     * @param issuer The user who issued this command
     * @return Whether or not the command succeeded
     */
    public abstract boolean execute(String[] args, ServerHandler issuer);

    /**
     * Return a description of what the command does.
     * @return The description of the command
     */
    public abstract String getHelpDesc();

    /**
     * Prints the command's usage
     * @param args The arguments passed to the command
     * @param iss The user who issued the command
     */
    public abstract void printUsage(String[] args, ServerHandler iss);

    /**
     * Sends a message to the specified user
     * @param user The user the message will be sent to
     * @param message The message that the user will recieve
     * @param messageColor The color of the message
     */
    protected final void sendMessage(ServerHandler user, String message, ChatColor messageColor) {
        // Static call on CommandRegistry, so this works even while registeredHandler is still
        // null.
        CommandRegistry.sendMessage(user, message, messageColor);
    }

    /**
     * Get the server
     * @return The server
     */
    protected final Server getServer() {
        // Builds a new Server wrapper on every call instead of caching one.
        return new Server(registeredHandler.server);
    }

    /**
     * Get the plugin manager
     * @return The plugin manager
     */
    protected final PluginManager getPluginManager() {
        // Reads the manager field straight off the server, skipping the Server wrapper.
        return registeredHandler.server.events;
    }

    /**
     * Get the handle of a user
     * @param name The username to get the handle from
     * @return The ServerHandler of the user
     */
    protected final ServerHandler getHandle(String name) {
        // Static lookup by username that does not depend on registeredHandler.
        return VallaBexServer.getPlayer(name);
    }
    
    protected final PermissionRequestEvent requestPermission(ServerHandler sh, String perm) {
    	// Listeners registered for the permission event run before this returns, so the caller
    	// reads their verdict from the returned event.
    	return registeredHandler.server.events.requestPermission(sh, perm);
    }
    
    /**
     * One shared plugin instance whose init and destroy do nothing. Its package-private
     * pluginManager field cannot be set from this package.
     */
    protected static final JavaPlugin basePlugin = new JavaPlugin() {
		@Override
		public final void destroy() {
		}
		
		@Override
        public final void init() {
		}
    };
}
