/*
 * When a player disconnects, takes that player's handler out of the blockEvents and leaveEvents
 * maps of the SolidCommand it was built with, and unregisters each removed listener from the
 * PluginManager so per-player listeners end with the connection.
 */
package unnamed;

import com.vallabex.game.api.PluginManager;
import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.commands.SolidCommand;
import com.vallabex.game.net.ServerHandler;

public final class PlayerDisconnectListener extends PlayerEventListener {

	private SolidCommand command;
	private PluginManager pluginManager;

	public PlayerDisconnectListener(SolidCommand command, PluginManager pluginManager) {
		this.command = command;
		this.pluginManager = pluginManager;
	}

	@Override
	public final void onPlayerDisconnected(PlayerDisconnectEvent event) {
		ServerHandler handler;
		if ((handler = event.getHandler()) != null) {
			// containsKey is checked first, so unregisterEvent only receives a value that was
			// really removed, never the null that remove gives for a missing key.
			if (command.blockEvents.containsKey(handler)) {
				pluginManager.unregisterEvent(command.blockEvents.remove(handler));
			}
			if (command.leaveEvents.containsKey(event.getHandler())) {
				pluginManager.unregisterEvent(command.leaveEvents.remove(handler));
			}
		}
	}
}
