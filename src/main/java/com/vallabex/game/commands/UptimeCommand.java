/*
 * Public command that reports uptime three ways: raw ticks, those ticks converted at a fixed 23
 * per second, and wall-clock milliseconds. Both conversions use the same breakdown into days,
 * hours, minutes and seconds. Everyone is allowed unless a plugin handles the permission request.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class UptimeCommand extends Command {
	
	@Override
	public boolean hasPermission(String[] args, ServerHandler sender) {
		PermissionRequestEvent r;
		if((r = this.requestPermission(sender, "server.public.uptime")).wasHandled()) {
			return r.hasPermission();
		}
		return true;
	}
	
	@Override
	public boolean execute(String[] args, ServerHandler sender) {
        // Ticks are read separately here and below, so the two figures can differ by the ticks
        // that pass between the calls.
        sendMessage(sender, "Up for " + Server.getElapsedTicks() + " ticks at 23 ticks per second", ChatColor.CYAN);
        
        {
            // Integer division drops partial seconds; 2,000,000 ticks give 86956 s, shown as 1
            // day, 0 hours, 9 minutes and 16 seconds.
            long total = Server.getElapsedTicks() / Server.TICKS_PER_SECOND;
            long sec   = total % 60;
            long min   = total / 60 % 60;
            long hour  = total / 60 / 60 % 24;
            long day   = total / 60 / 60 / 24;
            
            sendMessage(sender, String.format("(about %d days, %d hours, %d minutes, and %d seconds)", day, hour, min, sec), ChatColor.TEAL);
        }

        {
            long total = Server.getElapsedMilliseconds() / 1000;
            long sec   = total % 60;
            long min   = total / 60 % 60;
            long hour  = total / 60 / 60 % 24;
            long day   = total / 60 / 60 / 24;
            
            sendMessage(sender, String.format("(Real time is %d days, %d hours, %d minutes, and %d seconds)", day, hour, min, sec), ChatColor.TEAL);
        }
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Prints the server's uptime";
	}
	
	@Override
	public void printUsage(String[] args, ServerHandler sender) {
		sendMessage(sender, "/" + args[0], ChatColor.CYAN);
	}
}
