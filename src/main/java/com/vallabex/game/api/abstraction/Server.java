/*
 * Wrapper around VallaBexServer for plugins. Instance methods forward to the wrapped server,
 * while static methods call VallaBexServer's statics and need no instance. The ops and ban
 * getters hand back the server's own list objects, unlike getPlayers, which returns a read-only
 * view.
 */
package com.vallabex.game.api.abstraction;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;


/**
 * The main class for plugin writers
 */
public class Server extends Abstraction<VallaBexServer> {
	
    /**
     * The server logger
     */
    public static Logger log = VallaBexServer.logger;

    /**
     * Ticks per second
     */
    public static final int TICKS_PER_SECOND = 23;

	/**
	 * Each call site builds its own wrapper around the given server.
	 */
	public Server(VallaBexServer baseClass) {
		super(baseClass);
	}
	
    /**
     * Load the server properties.
     *
     * @return success
     */
    public boolean loadProperties() {
        // Passes through the server's success flag.
        return baseClass.loadProperties();
    }

    /**
     * Load the ops list.
     */
    public void loadOps() {
        baseClass.loadOps();
    }

    /**
     * Load the ban list.
     */
    public void loadBans() {
        baseClass.loadBans();
    }

    public void loadBanIPs() {
        baseClass.loadBanIPs();
    }

    /**
     * Store the server properties.
     *
     * @return success
     */
    public boolean storeProperties() {
        // Passes through the server's success flag.
        return baseClass.storeProperties();
    }

    /**
     * Store the ops list.
     */
    public void storeOps() {
        baseClass.storeOps();
    }

    /**
     * Store the ban list.
     */
    public void storeBans() {
        baseClass.storeBans();
    }

    public void storeBanIPs() {
        baseClass.storeBanIPs();
    }

    /**
     * Stop the server
     */
    public void stop() {
        baseClass.shutdown();
    }

    /**
     * This gets a list of ops
     *
     * @return the ops List<String>
     */
    public List<String> getAdmins() {
        // The server's own list is returned, not a copy, so edits made here change it directly.
        return baseClass.admins;
    }

    /**
     * Wake the heartbeat thread so a heartbeat is sent immediately
     */
    public void sendHeartbeat()
    {
        // Only interrupts the heartbeat thread. If that thread is not blocked, this just sets its
        // interrupt flag.
        baseClass.heartbeatThread.interrupt();
    }

    /**
     * Get the list of bans
     *
     * @return the banned list <String>
     */
    public List<String> getBans() {
        // Same list object the server holds, so edits change it directly.
        return baseClass.bans;
    }
    
    /**
     * This returns a list of IP based bans
     * @return a list of strings
     */
    public List<String> getBanIPs() {
        // Same list object the server holds, so edits change it directly.
        return baseClass.banIPs;
    }

    /**
     * Get the primary level of the server.
     * @return The primary level
     */
    public Level getLevel() {
        // A new Level wrapper is built on each call; wrappers of the same level compare equal
        // through Level.equals.
        return new Level(baseClass.mainLevel);
    }

    /**
     * Gets an unmodifiable list of players connected to the server
     * @return All players on the server
     */
    public static List<ServerHandler> getPlayers() {
        // A read-only view, so add or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableList(VallaBexServer.getHandlers());
    }

    /**
     * Get the server's desc
     * @return The server's desc
     */
    public static String getDesc() {
        return VallaBexServer.serverMotd;
    }

    /**
     * Broadcast a packet to the players in a level, except the source player
     * @param packet The packet to pass
     * @param source The player we are messaging *not* to send the message to
     * @param world The world that the players the packet is going to are in
     */
    public static void broadcast(Packet packet, ServerHandler source, Level world) {
        // The players are matched against the wrapped level, not the Level wrapper.
        VallaBexServer.relayToLevel(packet, source, world.baseClass);
    }

    /**
     * Get the player instance of the player with the provided name, if present
     * @param username The name of the player
     * @return The player
     */
    public static ServerHandler getHandle(String username) {
    	// Same static lookup that Command.getHandle uses.
        return VallaBexServer.getPlayer(username);
    }
    
    /**
     * Get the VallaBexServer version
     * @return The VallaBexServer version that the server is running
     */
    public static String getVersion() {
    	// Fixed string, not read from anywhere at run time.
    	return "1.4_04";
    }
    /**
     * Get the client version that VallaBexServer supports
     * @return The client version that VallaBexServer supports
     */
    public static String getClientVersion() {
    	// Fixed string, not read from anywhere at run time.
    	return "a0.1.4_05";
    }
    
    /**
     * Get the ticks elapsed since startup
     * @return The elapsed ticks
     */
    public static long getElapsedTicks() {
    	// Static forward, usable without a Server instance.
    	return VallaBexServer.getTickCount();
    }
    
    /**
     * Get the time that the server was started at, in milliseconds
     * @return The start time, in milliseconds
     */
    public static long getStartTime() {
    	// Static forward, usable without a Server instance.
    	return VallaBexServer.getStartTime();
    }
    
    /**
     * Get the elapsed milliseconds since startup
     * @return The elapsed milliseconds
     */
    public static long getElapsedMilliseconds() {
    	// Static forward, usable without a Server instance.
    	return VallaBexServer.getElapsedMilliseconds();
    }
}
