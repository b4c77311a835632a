/*
 * Passes each standard-input line to the server's command handler, with null as the second
 * argument, while the server runs.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;

import java.util.Scanner;

public final class ConsoleInputThread implements Runnable {
	private VallaBexServer server;
	private Scanner scanner = new Scanner(System.in);

	public ConsoleInputThread(VallaBexServer server) {
		this.server = server;
	}

	public final void run() {
		VallaBexServer.logger.info("Started listening...");
		// nextLine blocks, so a stop is seen only after another line arrives; the end of standard
		// input ends the loop.
		while (this.server.running && this.scanner.hasNextLine())
			this.server.handleCommand(this.scanner.nextLine(), null);
	}
}
