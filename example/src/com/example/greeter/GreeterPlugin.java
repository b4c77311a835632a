/*
 * Example of the plugin API, not part of the server: a "greet" command and a listener that
 * greets each player who joins. Built into its own jar against the server jar (plugin.info next to
 * this source names the main class).
 */
package com.example.greeter;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.RegisteredEvent;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.api.event.PlayerJoinEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

public class GreeterPlugin extends JavaPlugin {
	private RegisteredEvent joinListener;

	@Override
	public void init() {
		// true: a reload replaces the "greet" of the plugin's earlier instance.
		registerCommand("greet", new GreetCommand(), true);
		joinListener = registerEvent(Event.Type.PLAYER_JOIN, new PlayerEventListener() {
			@Override
			public void onPlayerJoin(PlayerJoinEvent event) {
				ServerHandler player = event.getHandler();
				player.sendPacket(new Packet9Chat(ChatColor.LIME + "Hello " + player.getPlayerName() + ", welcome!"));
			}
		}, Event.Priority.NORMAL);
	}

	@Override
	public void destroy() {
		unregisterEvent(joinListener);
		joinListener = null;
		// The command API has no unregister, so "greet" stays registered after an unload.
	}

	static class GreetCommand extends Command {
		@Override
		public boolean hasPermission(String[] args, ServerHandler sender) {
			// Another plugin may decide through a PermissionRequestEvent; otherwise everyone may.
			PermissionRequestEvent r = requestPermission(sender, "example.greeter.greet");
			return r.wasHandled() ? r.hasPermission() : true;
		}

		@Override
		public boolean execute(String[] args, ServerHandler sender) {
			// sender is null for the console; sendMessage then writes to the log instead.
			String name = sender == null ? "console" : sender.getPlayerName();
			sendMessage(sender, "Hello, " + name + "!", ChatColor.LIME);
			return true;
		}

		@Override
		public String getHelpDesc() {
			return "Says hello";
		}

		@Override
		public void printUsage(String[] args, ServerHandler sender) {
			sendMessage(sender, "/" + args[0], ChatColor.CYAN);
		}
	}
}
