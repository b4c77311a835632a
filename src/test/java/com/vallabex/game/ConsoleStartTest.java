/*
 * A console start writes its settings, lists and level, runs console lines as commands,
 * saves on stop, and a second start loads the saved level instead of generating one.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet10Disconnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import unnamed.ConsoleInputThread;

class ConsoleStartTest {
	/**
	 * The three list files a console start creates. The console test deletes them first, so
	 * finding them afterwards shows that the start wrote them.
	 */
	static final String[] LISTS = {"ops.txt", "banned.txt", "banned-ip.txt"};
	VallaBexServer server;

	/**
	 * Runs after every test. ops.txt is removed so that the operator granted by the console test
	 * does not carry into later tests.
	 */
	@AfterEach
	void stop() {
		server.shutdown();
		new File("ops.txt").delete();
	}

	/**
	 * Reads server.properties back as the server left it. This lets tests check keys that the
	 * fixture never set and that the server added with its own defaults.
	 */
	static Properties writtenSettings() throws Exception {
		Properties written = new Properties();
		try (InputStream in = new FileInputStream("server.properties")) {
			written.load(in);
		}
		return written;
	}

	@Test
	void levelSettingsAreWrittenWithTheirDefaults() throws Exception {
		server = ServerFixture.start();
		// Neither level key is among the fixture's settings, so these values come from the server.
		// An unset seed is written as an empty value.
		assertEquals("", writtenSettings().getProperty("level-seed"));
		assertEquals("true", writtenSettings().getProperty("level-caves"));
	}

	@Test
	void consoleStartWritesFilesRunsLinesAndStopSavesTheLevel() throws Exception {
		for (String list : LISTS) {
			new File(list).delete();
		}
		server = ServerFixture.start();
		Properties written = writtenSettings();
		assertEquals("16", written.getProperty("max-players"));
		assertEquals("true", written.getProperty("dynamite"));
		for (String list : LISTS) {
			assertTrue(new File(list).isFile(), list);
		}
		assertTrue(new File("server_level.dat").isFile());
		// Kept so that the second start can be shown to reuse the saved level rather than generate
		// a new one.
		long seed = server.mainLevel.seed;

		PipedOutputStream console = new PipedOutputStream();
		InputStream stdin = System.in;
		Thread input;
		try {
			// System.in points at the pipe only while the console reader is built. It is restored
			// in finally even if construction throws, so later code reads the real stdin while the
			// reader gets the lines written to the console stream.
			System.setIn(new PipedInputStream(console));
			input = new Thread(new ConsoleInputThread(server));
		} finally {
			System.setIn(stdin);
		}
		input.start();
		try (Client carol = Client.join("carol")) {
			console.write("op carol\n".getBytes());
			console.flush();
			carol.awaitChat("You are now an operator!");
			// Changed after the start, so finding stone after the reload proves the level was
			// saved by stop, not only when it was created.
			server.mainLevel.setTile(5, 40, 5, Tile.stone.id);
			console.write("stop\n".getBytes());
			console.flush();
			// Waiting for this disconnect before the client closes ensures the stop command has
			// run before the checks below.
			carol.await(Packet10Disconnect.class, p -> p.reason.equals("Server stopped"));
		}
		input.join(10000);
		assertFalse(input.isAlive(), "console thread ends once stopped");
		assertEquals(List.of("carol"), Files.readAllLines(new File("ops.txt").toPath()));

		// Built without the fixture, because the fixture deletes server_level.dat. This start
		// reads the same server.properties and the saved level.
		server = new VallaBexServer();
		server.start();
		assertEquals(seed, server.mainLevel.seed);
		assertEquals(Tile.stone.id, server.mainLevel.getTile(5, 40, 5));
	}
}
