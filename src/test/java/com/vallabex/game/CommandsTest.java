/*
 * The commands run from the console and from chat, each behind its permission check, with
 * usage and unknown-command replies, permission listeners and cancelled command events.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.*;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.api.event.ServerCommandEvent;
import com.vallabex.game.api.event.ServerEventListener;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test is cut off after 60 seconds on its own thread, so a client wait for a packet that
 * never arrives fails the test instead of blocking the run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CommandsTest {
	/** A bare flat level that no random tick changes. */
	static final String[] FLAT = { "level-caves", "false", "level-ores", "false", "level-liquids", "false",
			"level-sediment", "false", "level-plants", "false", "random-ticks", "false" };

	/**
	 * Each test assigns this first, because stop() below calls shutdown on it after every test.
	 */
	VallaBexServer server;
	/** Console replies go to the server log. */
	final List<String> log = new CopyOnWriteArrayList<String>();

	/** No operators or bans left by earlier tests in the shared working directory. */
	static void freshLists() {
		for (String file : new String[] { "ops.txt", "banned.txt", "banned-ip.txt" }) {
			// A missing file just makes delete return false, which is ignored.
			new File(file).delete();
		}
	}

	@BeforeEach
	void listen() {
		freshLists();
		// The filter returns the result of add, which is true for this list, so every record is
		// still logged as well as captured; getMessage keeps the raw text without the LogFormatter
		// prefix.
		VallaBexServer.logger.setFilter(record -> log.add(record.getMessage()));
	}

	@AfterEach
	void stop() {
		VallaBexServer.logger.setFilter(null);
		// The in-memory lists are emptied here; their files are removed by freshLists before the
		// next test.
		List.of(server.admins, server.bans, server.banIPs).forEach(List::clear);
		server.shutdown();
	}

	/** Runs a console line and checks its logged replies contain the texts. */
	List<String> console(String line, String... replies) {
		log.clear();
		// A null sender makes this a console command, and the snapshot below assumes its replies
		// are logged before handleCommand returns. Each expected text only has to appear in some
		// line, in any order.
		server.handleCommand(line, null);
		List<String> out = new ArrayList<String>(log);
		for (String text : replies) {
			assertTrue(out.stream().anyMatch(m -> m.contains(text)), line + " gave " + out);
		}
		return out;
	}

	static void say(Client client, String line) throws Exception {
		// A chat line starting with "/" runs as a command for that player.
		client.sendPacket(new Packet9Chat(line));
	}

	static List<String> lines(String file) throws Exception {
		return Files.readAllLines(Path.of(file));
	}

	@Test
	void consoleModerationChangesListsFilesAndPlayers() throws Exception {
		server = ServerFixture.start();
		Client alice = Client.join("alice");
		Client bob = Client.join("bob");
		// The name is given as "Alice" but stored and looked up as "alice".
		console("op Alice");
		alice.awaitChat("You are now an operator!");
		assertTrue(VallaBexServer.getPlayer("alice").isAdmin);
		assertTrue(server.admins.contains("alice") && lines("ops.txt").contains("alice"));
		console("deop alice");
		alice.awaitChat("You are no longer an operator!");
		assertFalse(VallaBexServer.getPlayer("alice").isAdmin);
		assertFalse(server.admins.contains("alice") || lines("ops.txt").contains("alice"));

		console("broadcast hello all");
		assertEquals("&d[CONSOLE] hello all", alice.awaitChat("[CONSOLE]").message);
		bob.awaitChat("[CONSOLE] hello all");

		console("ban bob spam bots");
		// The words after the name become the reason, here "spam bots" in "Banned: spam bots".
		assertEquals("Banned: spam bots", bob.await(Packet10Disconnect.class, p -> true).reason);
		assertTrue(server.bans.contains("bob") && lines("banned.txt").contains("bob"));
		console("pardon Bob");
		assertFalse(server.bans.contains("bob") || lines("banned.txt").contains("bob"));
		bob = Client.join("bob");

		console("kick alice");
		assertEquals("You have been kicked from the server", alice.await(Packet10Disconnect.class, p -> true).reason);
		assertNull(VallaBexServer.getPlayer("alice"));

		// Read before the ban, while bob is still connected; this string form of the address is
		// what the list and file are expected to hold.
		String ip = VallaBexServer.getPlayer("bob").socket.getInetAddress().toString();
		console("banip bob");
		bob.await(Packet10Disconnect.class, p -> true);
		assertTrue(server.banIPs.contains(ip) && lines("banned-ip.txt").contains(ip));
		try (Socket probe = new Socket("127.0.0.1", VallaBexServer.serverPort)) {
			// Without a read timeout, a server that kept the banned socket open would hang the
			// test; with it, read throws instead of returning the expected -1 for end of stream.
			probe.setSoTimeout(5000);
			assertEquals(-1, probe.getInputStream().read(), "a banned address is closed at once");
		}
		console("pardonip " + ip);
		assertFalse(server.banIPs.contains(ip) || lines("banned-ip.txt").contains(ip));
	}

	@Test
	void consoleInfoCommandsReplyAndStopEndsTheServer() throws Exception {
		server = ServerFixture.start();
		console("seed", "Seed: " + server.mainLevel.seed);
		console("version", "Server version 1.4_04 for client a0.1.4_05");
		List<String> plugins = server.events.getPlugins();
		console("plugins", plugins.isEmpty() ? "No plugins are loaded" : String.join(", ", plugins));
		console("uptime", "ticks at 23 ticks per second", "(Real time is 0 days, 0 hours, 0 minutes");
		console("who", "Connected users:");
		console("help", "Help page 1 out of 6", "&eban&f: Bans the player");
		console("help kick", "Description: Kicks the player", "/kick <player> [reason]");
		console("setall 1 2", "You cannot replace tiles from the console!");
		String salt = VallaBexServer.salt;
		console("resalt", "Generated new server salt");
		assertNotEquals(salt, VallaBexServer.salt);
		// "ommand" matches both "Command" and "command", so gc must give neither a usage line nor
		// an unknown-command reply.
		assertTrue(console("gc").stream().noneMatch(m -> m.contains("gc") || m.contains("ommand")));
		console("kick", "/kick <player> [reason]");
		console("nosuch", "Unknown command: nosuch");
		console("stop");
		assertFalse(server.running);
	}

	@Test
	void helpHasNoEmptyPageAfterFullOnes() throws Exception {
		server = ServerFixture.start();
		var commands = server.commandRegistry.commands;
		long visible;
		// more of the same command, until the console sees a multiple of five
		while ((visible = commands.keySet().stream().filter(c -> commands.get(c).hasPermission(new String[] { c }, null)).count()) % 5 != 0) {
			commands.put("zz" + visible, commands.get("help"));
		}
		console("help " + visible / 5, "out of " + visible / 5);
		console("help " + (visible / 5 + 1), "You have reached the last page");
	}

	@Test
	void operatorRunsPlayerCommandsFromChat() throws Exception {
		// FLAT keeps caves, ores, liquids, sediment, plants and random ticks out of the level, so
		// the tile counts below depend only on this test.
		server = ServerFixture.start(FLAT);
		// Added before joining, so alice joins as an operator.
		server.admins.add("alice");
		Client alice = Client.join("alice");
		Client bob = Client.join("bob");
		bob.sendPacket(new Packet6EntityPosition(-1, 20.5f, 40, 20.5f, 0, 0));
		// Waiting for bob's move to be relayed ensures the server holds his new position before
		// /tp reads it.
		alice.await(Packet6EntityPosition.class, p -> p.x == 20.5f);
		alice.sendPacket(new Packet6EntityPosition(-1, 10.5f, 32.5f, 10.5f, 0, 0));
		say(alice, "/setspawn");
		alice.awaitChat("Set spawn point!");
		assertTrue(server.mainLevel.spawnSet && server.mainLevel.spawnX == 10.5f);
		say(alice, "/tree");
		alice.awaitChat("A tree has been spawned!");
		assertEquals(Tile.log.id, server.mainLevel.getTile(11, 33, 11));

		say(alice, "/tp bob");
		// Id 0 is the receiving player, so this is alice's own teleport to bob's position.
		alice.await(Packet7EntityTeleport.class, p -> p.id == 0 && p.x == 20.5f && p.y == 40);
		say(alice, "/tpto 5 40 6");
		alice.await(Packet7EntityTeleport.class, p -> p.id == 0 && p.x == 5 && p.z == 6);
		say(alice, "/tphere bob");
		// /tphere uses alice's current position, which /tpto has just set to (5, 40, 6).
		bob.await(Packet7EntityTeleport.class, p -> p.id == 0 && p.x == 5 && p.z == 6);

		say(alice, "/settile 3 40 3 27");
		alice.await(Packet8SetTile.class, p -> p.x == 3 && p.y == 40 && p.id == 27);
		say(alice, "/setall 27 28");
		// Only the one tile set above has id 27 in this level, hence exactly 1 change.
		alice.awaitChat("Changed 1 tiles!");
		assertEquals(28, server.mainLevel.getTile(3, 40, 3));

		say(alice, "/solid");
		alice.awaitChat("Now placing modolith!");
		// While /solid is on, the server echoes tile 1 back as modolith; once it is off, tile 1 is
		// echoed unchanged.
		alice.sendPacket(new Packet8SetTile((byte) 1, (short) 4, (short) 41, (short) 4));
		alice.await(Packet8SetTile.class, p -> p.y == 41 && p.id == Tile.modolith.id);
		say(alice, "/solid");
		alice.awaitChat("No longer placing modolith!");
		alice.sendPacket(new Packet8SetTile((byte) 1, (short) 4, (short) 42, (short) 4));
		alice.await(Packet8SetTile.class, p -> p.y == 42 && p.id == 1);

		say(alice, "/tpto 1 2");
		// Here args is { "tpto", "1", "2" }, so its length of 3 makes execute return false, and
		// the usage line comes back with the CYAN prefix "&b".
		assertEquals("&b/tpto <x> <y> <z>", alice.awaitChat("/tpto").message);
	}

	@Test
	void nonOperatorIsRefusedAdminCommandsButRunsPublicOnes() throws Exception {
		server = ServerFixture.start();
		Client bob = Client.join("bob");
		say(bob, "/kick bob");
		assertEquals("&4You don't have permission to use that command!", bob.awaitChat("permission").message);
		say(bob, "/list");
		bob.awaitChat("Connected users:");
		bob.awaitChat("bob");
		say(bob, "/help");
		// Admin commands fail hasPermission for bob, so help counts fewer entries than the
		// console's six pages.
		bob.awaitChat("Help page 1 out of 2");
		say(bob, "/nosuch");
		assertEquals("&4Unknown command: nosuch", bob.awaitChat("Unknown").message);
	}

	@Test
	void permissionListenerDecidesBothWaysAndCancelledCommandDoesNotRun() throws Exception {
		server = ServerFixture.start();
		// One-element arrays let the anonymous listener see values the test changes later; a null
		// verdict leaves the request unhandled.
		Boolean[] verdict = { false };
		boolean[] cancel = { false };
		ServerEventListener listener = new ServerEventListener() {
			@Override
			public void onServerPermissionRequest(PermissionRequestEvent event) {
				if (verdict[0] != null && event.getNode().equals("server.admin.debug.resalt")) {
					event.setPermission(verdict[0]);
				}
			}

			@Override
			public void onServerCommand(ServerCommandEvent event) {
				if (cancel[0]) {
					event.cancel();
				}
			}
		};
		JavaPlugin owner = new PluginTest.TestPlugin();
		server.events.registerEvent(Event.Type.SERVER_PERMISSION_REQUEST, listener, owner, Event.Priority.NORMAL);
		server.events.registerEvent(Event.Type.SERVER_COMMAND, listener, owner, Event.Priority.NORMAL);
		String salt = VallaBexServer.salt;
		// A handled request overrides the fallback, so even the console, which the fallback would
		// allow, is refused.
		console("resalt", "You don't have permission to use that command!");
		assertEquals(salt, VallaBexServer.salt);

		Client bob = Client.join("bob");
		// Now bob, who is not an operator, is allowed by the listener.
		verdict[0] = true;
		say(bob, "/resalt");
		bob.awaitChat("Generated new server salt");
		assertNotEquals(salt, VallaBexServer.salt);

		salt = VallaBexServer.salt;
		// With the request unhandled, the console passes the fallback check, but the cancelled
		// command event keeps resalt from running, so there is no reply and the salt stays the
		// same.
		verdict[0] = null;
		cancel[0] = true;
		assertTrue(console("resalt").stream().noneMatch(m -> m.contains("salt")));
		assertEquals(salt, VallaBexServer.salt);
	}
}
