/*
 * Loads plugin jars from the plugins directory and tracks them in two maps kept in step, name to
 * plugin and plugin to name. It also keeps, per event type, a list of listeners sorted by priority
 * for dispatch. Loading runs three passes: read each jar's plugin.info, instantiate every main
 * class through one shared class loader, then call init on all of them. unload and destroyPlugins
 * remove plugins along with their listeners, and reload is destroy followed by load. Commands are
 * handed on to the server's command registry.
 */
package com.vallabex.game.api;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class manages plugins
 */
public class PluginManager {

	/**
	 * Set by the constructor; used for the command registry and for building Server wrappers.
	 */
	private VallaBexServer server;

	/**
	 * The status of a command registration
	 */
	public static enum Status {
		/** OK */
		OK,

		/** Command is already registered */
		CMD_IN_USE,

		/** Command is not pure alphanumeric */
		CMD_ALNUM_WARN,

		/** Command handle was null */
		CMD_HANDLE_INVALID
	}

	public static final float API_VERSION = 0.2f;

	/**
	 * These two maps are inverses of each other; loadPlugins, unload and destroyPlugins always
	 * update them together.
	 */
	private HashMap<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private HashMap<JavaPlugin, String> names = new HashMap<JavaPlugin, String>();
	/**
	 * Each list is ordered by Priority, lowest first, and dispatch walks it in that order.
	 */
	private HashMap<Event.Type, ArrayList<RegisteredEvent>> events = new HashMap<Event.Type, ArrayList<RegisteredEvent>>();
	/**
	 * The shared class loader of the loaded plugins.
	 */
	private URLClassLoader loader;

	public boolean isAlphaNumeric(String s) {
        // matches must cover the whole string, so only ASCII letters and digits pass. For example
        // "warp2" gives true and "warp-2" gives false.
        return s.matches("^[a-zA-Z0-9]*$");
    }

	/**
	 * Relative path, resolved against the process working directory.
	 */
	private File pluginDir = new File("./plugins/");

	/**
	 * Unload a plugin: drop its registered events, destroy it and forget its name
	 * @param plugin The plugin to unload
	 * @return Whether the plugin was loaded
	 */
	public boolean unload(JavaPlugin plugin) {
		for (ArrayList<RegisteredEvent> registeredEvents : events.values()) {
			// Iterator.remove is used because removing inside a for-each loop over the list would
			// throw ConcurrentModificationException. A list emptied here stays in the map.
			Iterator<RegisteredEvent> it = registeredEvents.iterator();
			while (it.hasNext()) {
				if (it.next().getPlugin() == plugin) {
					it.remove();
				}
			}
		}
		// The plugin's listeners are already removed, so events dispatched during destroy no
		// longer reach them.
		plugin.destroy();
		String pluginName = names.remove(plugin);
		// The name comes from the reverse map, and the result is true only when that name still
		// mapped to a plugin.
		return plugins.remove(pluginName) != null;
	}

	/**
	 * Destroy all plugins and load them again
	 */
	public void reload() {
		// All plugins are destroyed and every map is cleared before the jars are read again with a
		// new class loader.
		destroyPlugins();
		loadPlugins();
	}

	/**
     * Get a plugin by it's name
     * @param pluginName The plugin's name
     * @return The JavaPlugin, if found(null if not found)
     */
    public JavaPlugin getPlugin(String pluginName) {
        return plugins.get(pluginName);
    }

    public String getPluginName(JavaPlugin plugin) {
        return names.get(plugin);
    }

    /**
     * Destroy all of the loaded plugins
     */
    public void destroyPlugins() {
        JavaPlugin[] plugs = new JavaPlugin[plugins.size()];
        // Copying the values to an array first means a destroy call that changes the plugins map
        // cannot disturb this loop.
        plugins.values().toArray(plugs);
        for (int i = 0; i < plugs.length; i++) {
            plugs[i].destroy();
        }
        // The listener lists are dropped wholesale rather than one unregisterEvent call at a time.
        events.clear();
        plugins.clear();
        names.clear();
        try {
            if (loader != null) loader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load all plugins from the /plugins/ directory
     */
    public void loadPlugins() {
        VallaBexServer.logger.info("Loading plugins...");
        if (pluginDir.isDirectory()) {
            File[] files = pluginDir.listFiles();

            // Three parallel lists with one index per jar. A jar is added to all three only after
            // its plugin.info is read, so the indexes stay aligned.
            ArrayList<URL> jarUrls = new ArrayList<URL>();
            ArrayList<String> classes = new ArrayList<String>();
            ArrayList<String> pluginNames = new ArrayList<String>();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Starts as the file name, so a failure before plugin.info is read is logged
                    // under the file name.
                    String pluginName = files[i].getName();
                    try {
                        // Only load jar files
                        if (files[i].getName().endsWith(".jar")) {
                            // Load plugin.info for data; closing the loader closes the stream and the jar
                            Properties props = new Properties();
                            try (URLClassLoader cLoader = new URLClassLoader(new URL[] { files[i].toURL() })) {
                                props.load(cLoader.getResourceAsStream("plugin.info"));
                            }

                            pluginName = props.getProperty("plugin-name", "Unnamed Plugin");
                            String mainClass = props.getProperty("main-class", "");

                            // Jars are recorded in listFiles order, which is also the order of the
                            // shared loader's search path.
                            jarUrls.add(files[i].toURL());
                            classes.add(mainClass);
                            pluginNames.add(pluginName);
                        }
                    } catch (Exception e) {
                        // Error is caught as well, so a linkage failure in one jar does not stop
                        // the rest from loading.
                        VallaBexServer.logger.severe("Failed to load plugin " + pluginName + " (is it out of date?):");
                        e.printStackTrace();
                    } catch (Error e) {
                        VallaBexServer.logger.severe("Plugin " + pluginName + " crashed while attempting to load. (is it out of date?):");
                        e.printStackTrace();
                    }
                }
            }

            URL[] urls = new URL[jarUrls.size()];
            jarUrls.toArray(urls);

            // One loader over all accepted jars, so each plugin's classes can see the classes in
            // the other jars. destroyPlugins closes it.
            loader = new URLClassLoader(urls);

            // Load the jars now we have the URLs
            for (int i = 0; i < jarUrls.size(); i++) {
                try {

                    // newInstance needs an accessible no-argument constructor. The cast throws
                    // ClassCastException if the main class is not a JavaPlugin, and the catch
                    // below logs it and moves on.
                    Class<?> cls = loader.loadClass(classes.get(i));
                    JavaPlugin plugin = (JavaPlugin) cls.newInstance();

                    // Must be set before init or any other call into the plugin, because every
                    // JavaPlugin helper reads this field.
                    plugin.pluginManager = this;

                    // Stored under the plugin-name from plugin.info, not the file name; a second
                    // plugin with a name already in use is not loaded.
                    if (plugins.containsKey(pluginNames.get(i))) throw new IllegalStateException("Another plugin is named " + pluginNames.get(i));
                    plugins.put(pluginNames.get(i), plugin);
                    this.names.put(plugin, pluginNames.get(i));
                } catch (Exception e) {
                    VallaBexServer.logger.severe("Failed to load plugin " + pluginNames.get(i) + " (is it out of date?):");
                    e.printStackTrace();
                } catch (Error e) {
                    VallaBexServer.logger.severe("Plugin " + pluginNames.get(i) + " crashed while attempting to load. (is it out of date?):");
                    e.printStackTrace();
                }
            }

            // Initialize the plugins
            ArrayList<JavaPlugin> plugs = new ArrayList<JavaPlugin>(plugins.values());
            for (int i = 0; i < plugs.size(); i++) {
                try {
                    plugs.get(i).init();
                } catch (Exception e) {
                    VallaBexServer.logger.severe("Failed to load plugin " + this.names.get(plugs.get(i)) + " (is it out of date?):");
                    e.printStackTrace();
                } catch (Error e) {
                    VallaBexServer.logger.severe("Plugin " + this.names.get(plugs.get(i)) + " crashed while attempting to load. (is it out of date?):");
                    e.printStackTrace();
                }
            }
        } else {
            // If the directory does not exist it is created and nothing is loaded this time.
            pluginDir.mkdir();
        }
        VallaBexServer.logger.info("Plugins loaded!");
    }

    /**
     * Get the names of the loaded plugins
     * @return The list of plugin names
     */
    public List<String> getPlugins() {
        // Returns a new list built from the name map, so changes made by the caller do not touch
        // the manager.
        return new ArrayList<String>(names.values());
    }

    /**
     * Get the directory plugins are loaded from
     * @return The plugin directory
     */
    public File getPluginDirectory() {
        return pluginDir;
    }

    /**
     * Dispatch a PermissionRequestEvent to see if the specified ServerHandler has permission for the specified node
     * @param sh The ServerHandler instance to check for permission
     * @param node The node to check the ServerHandler's permission for
     * @return The event that contains whether or not the specified ServerHandler has specified node permission
     */
    public PermissionRequestEvent requestPermission(ServerHandler sh, String node) {
        // Dispatch is synchronous, so every listener has already run when the event is returned.
        PermissionRequestEvent event = new PermissionRequestEvent(sh, node);
        dispatchEvent(event);
        return event;
    }

    /**
     * Register a command for a plugin with the server's command registry
     * @param commandName The command name
     * @param command The command handle
     * @return The command returned by the registry
     */
    Command registerCommand(JavaPlugin plugin, String commandName, Command command, boolean overwrite) {
        // Package-private, so plugins reach it only through JavaPlugin.registerCommand, which
        // passes in the plugin itself.
        return server.commandRegistry.register(commandName, command, overwrite, plugin);
    }
    
    /**
     * This is the interface used to register an event
     * @param eventType The type of event to register
     * @param listener The listener for that event
     * @param plugin The plugin that is listening to the event
     * @return A registered event instance
     */
    public RegisteredEvent registerEvent(Event.Type eventType, EventListener listener, JavaPlugin plugin, Event.Priority priority) {
    	if (eventType == null || listener == null || plugin == null || priority == null) {
    		return null;
    	}
    	RegisteredEvent re = new RegisteredEvent(eventType, listener, plugin, priority);
    	ArrayList<RegisteredEvent> registeredEvents = events.get(eventType);
    	// The list for an event type is created when the first listener registers for it.
    	if (registeredEvents == null) {
    		registeredEvents = new ArrayList<RegisteredEvent>();
    		events.put(eventType, registeredEvents);
    	}
    	
    	// Inserts before the first entry with a strictly greater priority, which keeps the list
    	// sorted and keeps equal priorities in registration order. For example, given entries with
    	// priorities A, A, B where A is less than B, adding another A lands at index 2, after both
    	// existing A entries.
    	for (int i = 0; i < registeredEvents.size(); i++) {
    		if (registeredEvents.get(i).getPriority().compareTo(priority) > 0) {
    			registeredEvents.add(i, re);
    			return re;
    		}
    	}
    	
    	// No entry ranks higher, so the listener goes to the end.
    	registeredEvents.add(re);
    	return re;
    }
    
    /**
     * Unregister a registered event
     * @param event The event to unregister
     */
    public void unregisterEvent(RegisteredEvent event) {
    	if (event != null) {
    		ArrayList<RegisteredEvent> registeredEvents = events.get(event.getType());
    		if (registeredEvents != null) {
    			// Removes the first list entry that is equal to the given event.
    			registeredEvents.remove(event);
    			// The empty list is dropped, so the map holds only event types that have
    			// listeners.
    			if (registeredEvents.size() == 0) {
    				events.remove(event.getType());
    			}
    		}
    	}
    }

	public PluginManager(VallaBexServer server) {
        this.server = server;
    }

    public Server getServer() {
    	// A new wrapper is built on each call.
    	return new Server(server);
    }

	public boolean dispatchEvent(Event event) {
		if (event != null) {
			ArrayList<RegisteredEvent> registeredEvents = events.get(event.getType());
			if (registeredEvents != null) {
				// Listeners run lowest priority first. The loop does not check isCancelled, so
				// every listener runs even after an earlier one cancels the event.
				for (int i = 0; i < registeredEvents.size(); i++) {
					registeredEvents.get(i).getListener().handle(event);
				}
			}
			// Returns true when the event ends up not cancelled.
			return !event.isCancelled();
		}
		// A null event fails here with a RuntimeException carrying a message, rather than a bare
		// NullPointerException.
		throw new RuntimeException("Event parameter cannot be null");
	}
}
