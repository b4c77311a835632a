/*
 * Maps lowercase command names to Command objects and records which plugin, if any, supplied each
 * one. The constructor fills the map with the built-in commands through addCommand, which always
 * overwrites. register points each command's registeredHandler back at this registry. sendMessage
 * is the shared output path for replies: it sends to a player's chat when a handler is given and
 * to the server log otherwise.
 */
package unnamed;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.commands.BanCommand;
import com.vallabex.game.commands.BanIPCommand;
import com.vallabex.game.commands.BroadcastCommand;
import com.vallabex.game.commands.DeOPCommand;
import com.vallabex.game.commands.GCCommand;
import com.vallabex.game.commands.HelpCommand;
import com.vallabex.game.commands.KickCommand;
import com.vallabex.game.commands.ListCommand;
import com.vallabex.game.commands.OPCommand;
import com.vallabex.game.commands.PardonCommand;
import com.vallabex.game.commands.PardonIPCommand;
import com.vallabex.game.commands.PluginsCommand;
import com.vallabex.game.commands.ResaltCommand;
import com.vallabex.game.commands.SeedCommand;
import com.vallabex.game.commands.SetAllCommand;
import com.vallabex.game.commands.SetSpawnCommand;
import com.vallabex.game.commands.SetTileCommand;
import com.vallabex.game.commands.SolidCommand;
import com.vallabex.game.commands.StopCommand;
import com.vallabex.game.commands.TPCommand;
import com.vallabex.game.commands.TPHereCommand;
import com.vallabex.game.commands.TPToCommand;
import com.vallabex.game.commands.TreeCommand;
import com.vallabex.game.commands.UptimeCommand;
import com.vallabex.game.commands.VersionCommand;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

import java.util.HashMap;

/**
 * Registers and stores the server's commands.
 */
public class CommandRegistry {
	/**
	 * Keyed by lowercased name; one Command instance may appear under several keys.
	 */
	public HashMap<String, Command> commands;
	
	/**
	 * Plugin owner for each key, stored under the key exactly as passed to register; built-in
	 * commands have no entry.
	 */
	private HashMap<String, JavaPlugin> plugins;
	
	public VallaBexServer server;
	
	public CommandRegistry(VallaBexServer server) {
		commands = new HashMap<String, Command>();
		plugins = new HashMap<String, JavaPlugin>();
		this.server = server;
		
		commands.clear();
		addCommand("stop", new StopCommand());
		addCommand("tree", new TreeCommand());
		addCommand("setspawn", new SetSpawnCommand());
		addCommand("help", new HelpCommand());
		addCommand("tp", new TPCommand());
		addCommand("tpto", new TPToCommand());
		addCommand("tphere", new TPHereCommand());
		addCommand("op", new OPCommand());
		addCommand("deop", new DeOPCommand());
		addCommand("kick", new KickCommand());
		addCommand("ban", new BanCommand());
		addCommand("banip", new BanIPCommand());
		addCommand("pardon", new PardonCommand());
		addCommand("pardonip", new PardonIPCommand());
		addCommand("broadcast", new BroadcastCommand());
		addCommand("seed", new SeedCommand());
		addCommand("resalt", new ResaltCommand());
		// One ListCommand instance is shared by "who" and "list", so both names run the same
		// object.
		ListCommand list = new ListCommand();
		addCommand("who", list);
		addCommand("list", list);
		addCommand("setall", new SetAllCommand());
		addCommand("version", new VersionCommand());
		addCommand("plugins", new PluginsCommand());
		addCommand("uptime", new UptimeCommand());
		addCommand("solid", new SolidCommand());
		addCommand("gc", new GCCommand());
		addCommand("settile", new SetTileCommand());
	}
	
	/**
	 * Built-ins pass overwrite true and no plugin, so a repeated name replaces the earlier one.
	 */
	private Command addCommand(String key, Command command) {
		return this.register(key, command, true, null);
	}
	
	/**
	 * Actually registers a command. Returns null if already existing and overwrite is false,
	 * else the replaced command, or the new one if none was replaced.
	 */
	
	public final Command register(String key, Command command, boolean overwrite, JavaPlugin plugin) {
		Command previous;
		// The lookup ignores case: registering "Stop" checks and stores under "stop". Without
		// overwrite, an existing name leaves the map unchanged and null is returned.
		if((previous = commands.get(key.toLowerCase())) != null && !overwrite) {
			return null;
		} else {
			commands.put(key.toLowerCase(), command);
			if(plugin != null) {
				// Registering without a plugin clears any plugin recorded earlier for this key.
				plugins.put(key, plugin);
			} else {
				plugins.remove(key);
			}
			command.registeredHandler = this;
			// Returns the replaced command when one existed, else the new one; for example,
			// re-registering "tp" with overwrite returns the old TPCommand.
			if(previous == null) {
				return command;
			} else {
				return previous;
			}
		}
	}
	
	/**
	 * Sends a chat message to the player, or logs it when there is no player.
	 */
	
	public static void sendMessage(ServerHandler handler, String message, ChatColor color) {
		if(handler != null) {
			if(color != null) {
				// The color is joined to the message by string concatenation, so its text form
				// comes first.
				message = color + message;
			}
			handler.sendPacket(new Packet9Chat(message));
		} else {
			// A null handler means the console: the message is logged at info level and the color
			// is not applied.
			VallaBexServer.logger.info(message);
		}
	}
	
}
