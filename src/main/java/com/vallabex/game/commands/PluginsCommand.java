/*
 * Public command that lists the names of the loaded plugins under a header, or says that none are
 * loaded. Everyone is allowed unless a plugin handles the permission request.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.List;

public class PluginsCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.public.plugins")).wasHandled()) {
			return r.hasPermission();
		}
		return true;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
		List<String> plugins = getPluginManager().getPlugins();
		if(plugins.isEmpty()) {
			sendMessage(sender, "No plugins are loaded", ChatColor.YELLOW);
			return true;
		}
		StringBuilder names = new StringBuilder();
		for(String name : plugins) {
			if(names.length() > 0) {
				names.append(", ");
			}
			names.append(name);
		}
		sendMessage(sender, "Loaded plugins (" + plugins.size() + "):", ChatColor.MAGENTA);
		sendMessage(sender, names.toString(), ChatColor.NONE);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Lists the loaded plugins";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
