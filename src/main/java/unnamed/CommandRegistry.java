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
	public HashMap<String, Command> commands;
	
	private HashMap<String, JavaPlugin> plugins;
	
	public VallaBexServer server;
	
	public CommandRegistry(VallaBexServer server) {
		commands = new HashMap<String, Command>();
		plugins = new HashMap<String, JavaPlugin>();
		this.server = server;
		
		CommandRegistry registerer = this;
		
		commands.clear();
		registerer.addCommand("stop", new StopCommand());
		registerer.addCommand("tree", new TreeCommand());
		registerer.addCommand("setspawn", new SetSpawnCommand());
		registerer.addCommand("help", new HelpCommand());
		registerer.addCommand("tp", new TPCommand());
		registerer.addCommand("tpto", new TPToCommand());
		registerer.addCommand("tphere", new TPHereCommand());
		registerer.addCommand("op", new OPCommand());
		registerer.addCommand("deop", new DeOPCommand());
		registerer.addCommand("kick", new KickCommand());
		registerer.addCommand("ban", new BanCommand());
		registerer.addCommand("banip", new BanIPCommand());
		registerer.addCommand("pardon", new PardonCommand());
		registerer.addCommand("pardonip", new PardonIPCommand());
		registerer.addCommand("broadcast", new BroadcastCommand());
		registerer.addCommand("seed", new SeedCommand());
		registerer.addCommand("resalt", new ResaltCommand());
		ListCommand list = new ListCommand();
		registerer.addCommand("who", list);
		registerer.addCommand("list", list);
		registerer.addCommand("setall", new SetAllCommand());
		registerer.addCommand("version", new VersionCommand());
		registerer.addCommand("plugins", new PluginsCommand());
		registerer.addCommand("uptime", new UptimeCommand());
		registerer.addCommand("solid", new SolidCommand());
		registerer.addCommand("gc", new GCCommand());
		registerer.addCommand("settile", new SetTileCommand());
	}
	
	private Command addCommand(String key, Command command) {
		return this.register(key, command, true, null);
	}
	
	/**
	 * Actually registers a command. Returns null if already existing and overwrite is false,
	 * else the replaced command, or the new one if none was replaced.
	 */
	
	public final Command register(String key, Command command, boolean overwrite, JavaPlugin plugin) {
		Command value;
		if((value = commands.get(key.toLowerCase())) != null && !overwrite) {
			return null;
		} else {
			commands.put(key.toLowerCase(), command);
			if(plugin != null) {
				plugins.put(key, plugin);
			} else {
				plugins.remove(key);
			}
			command.registeredHandler = this;
			if(value == null) {
				return command;
			} else {
				return value;
			}
		}
	}
	
	/**
	 * Sends a chat message to the player, or logs it when there is no player.
	 */
	
	public static void sendMessage(ServerHandler handler, String message, ChatColor color) {
		if(handler != null) {
			if(color != null) {
				message = color + message;
			}
			handler.sendPacket(new Packet9Chat(message));
		} else {
			VallaBexServer.logger.info(message);
		}
	}
	
}
