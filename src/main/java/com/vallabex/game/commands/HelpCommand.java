/*
 * Shows either one page of the commands the caller may run, sorted by name, or the description and
 * usage of a single command. execute reads its argument as a page number starting at 1 and falls
 * back to a lookup by command name when the argument is not a number.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HelpCommand extends Command {
	/**
	 * Number of commands per page, used to work out the page count.
	 */
	public int MAX_PAGE_SIZE = 5;
	@Override
	public boolean hasPermission(String args[], ServerHandler who) {
		PermissionRequestEvent event;
		if((event = requestPermission(who,"server.public.help")).wasHandled())
			return event.hasPermission();
		return true;
	}
	public void printHelpPage(int page,ServerHandler who) {
		// The TreeMap keeps only the commands whose own hasPermission check passes, called with
		// just the command name as args, and sorts them so the page order is stable.
		TreeMap<String,Command> allowedCommands = new TreeMap<String,Command>();
		for(String cmd : getRegisteredHandler().commands.keySet())
			if(getRegisteredHandler().commands.get(cmd).hasPermission(new String[]{cmd},who))
				allowedCommands.put(cmd,getRegisteredHandler().commands.get(cmd));
		List<String> allowedNames = new ArrayList<String>(allowedCommands.keySet());
		// The index of the last page, e.g. 7 commands give 6/5 = 1, so there are pages 0 and 1,
		// shown as "out of 2", and 10 commands fill exactly those two.
		int maxPage = Math.max(0, allowedNames.size() - 1) / MAX_PAGE_SIZE;
		if(page < 0)
			page = 0;
		if(page > maxPage) {
			sendMessage(who,"You have reached the last page of the help command",ChatColor.YELLOW);
			return;
		}
		sendMessage(who,"---------------Help page "+(page+1)+" out of "+(maxPage+1)+"---------------",ChatColor.NONE);
		// Rows start at page*MAX_PAGE_SIZE and stop at the end of the list, e.g. page 1 of 7
		// commands shows entries 5 and 6.
		for(int i = page * MAX_PAGE_SIZE;i < Math.min(allowedNames.size(),page * MAX_PAGE_SIZE + MAX_PAGE_SIZE);i++) {
			Command command = allowedCommands.get(allowedNames.get(i));
			sendMessage(who,"&e"+allowedNames.get(i)+"&f: "+command.getHelpDesc(),null);
		}
	}
	
	@Override
	public boolean execute(String args[], ServerHandler who) {
		if(args.length >= 2) {
			try {
				// Subtracting one turns user page 1 into index 0; "0" or a negative number becomes
				// negative and printHelpPage clamps it to the first page.
				int page = Integer.parseInt(args[1]) - 1;
				printHelpPage(page,who);
			}
			catch(NumberFormatException ex) {
				// The lookup uses the exact registered name and ignores permissions; printUsage
				// gets a one-element args array so the usage line shows that name.
				Command cmd = getRegisteredHandler().commands.get(args[1]);
				if(cmd != null) {
					sendMessage(who,"Description: "+cmd.getHelpDesc(),ChatColor.CYAN);
					sendMessage(who,"Usage: ",ChatColor.CYAN);
					cmd.printUsage(new String[]{args[1]},who);
				}
				else
					sendMessage(who,args[1]+" is not a valid command",ChatColor.RED);
			}
		}
		else
			printHelpPage(0,who);
		
		// The result is always true, even for unknown commands or pages out of range.
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Shows this help screen";
	}

	@Override
	public void printUsage(String[] args, ServerHandler who) {
		sendMessage(who,"/"+args[0]+" [page/command]",ChatColor.CYAN);
	}
}
