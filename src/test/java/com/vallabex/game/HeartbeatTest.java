/*
 * The heartbeat posts the server's form to the listing stand-in and saves the answered ID
 * in server-id.txt; five rejected heartbeats end the heartbeat thread.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.LevelIO;
import unnamed.UrlParams;

class HeartbeatTest {
	final File idFile = new File("server-id.txt");
	/**
	 * Server threads add messages while the test thread scans them, so a copy-on-write list is
	 * used.
	 */
	final List<String> logged = new CopyOnWriteArrayList<String>();
	/**
	 * Attached to the server logger before each test and removed after it, so each test sees only
	 * its own messages.
	 */
	final Handler capture = new Handler() {
		public void publish(LogRecord record) {
			logged.add(record.getMessage());
		}
		public void flush() {}
		public void close() {}
	};
	Process listing;
	String url;
	VallaBexServer server;

	/**
	 * Polls every 100 ms, up to seconds × 10 times; for example, 30 seconds gives 300 polls. It
	 * then checks once more, so the test fails if the condition still does not hold.
	 */
	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@BeforeEach
	void startListing() throws Exception {
		// The listing process gets its own free port, and the heartbeat URL given to the server
		// points at it.
		int port = ServerFixture.freePort();
		url = "http://127.0.0.1:" + port + "/heartbeat";
		File out = new File("listing.log");
		// Runs a single Java source file with the test JVM's own java binary, using a path
		// relative to the working directory. Output and errors are merged into listing.log.
		listing = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../../stubs/ListingServer.java",
				String.valueOf(port)).redirectErrorStream(true).redirectOutput(out).start();
		// Waits up to 30 seconds for the process's ready line before the server may post to it.
		waitFor(() -> out.exists() && readOrEmpty(out).contains("Listing stand-in on"), 30);
		// Removed before each test, so the accepted test proves the ID was written and the
		// rejected test proves nothing was.
		idFile.delete();
		VallaBexServer.logger.addHandler(capture);
	}

	@AfterEach
	void stop() throws Exception {
		server.shutdown();
		VallaBexServer.logger.removeHandler(capture);
		listing.destroy();
		listing.waitFor();
	}

	/**
	 * Any read failure, including a file that does not exist yet, becomes an empty string, so
	 * polls can start before the file appears.
	 */
	static String readOrEmpty(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	void acceptedHeartbeatSavesTheServerId() throws Exception {
		server = ServerFixture.start("heartbeat-url", url, "server-name", "Beat Test");
		waitFor(() -> !readOrEmpty(idFile).isEmpty(), 10);
		// the stand-in derives the ID from the posted name, port and salt
		String expected = LevelIO.sha256Hex("Beat Test:" + VallaBexServer.serverPort + ":" + VallaBexServer.salt);
		// The saved ID, which is also the logged message, is the first 32 hex characters of that
		// digest.
		assertEquals(expected.substring(0, 32), readOrEmpty(idFile));
		assertTrue(logged.contains(expected.substring(0, 32)));
		assertEquals("", new UrlParams().toString(), "a form with no fields");
	}

	@Test
	void fiveRejectedHeartbeatsEndTheHeartbeat() throws Exception {
		// The empty server name is what the listing rejects with the reason ending in "empty
		// name".
		server = ServerFixture.start("heartbeat-url", url, "server-name", "");
		for (int n = 1; n <= 5; n++) {
			// A final copy of the loop counter, so the lambda below can use it.
			int beats = n;
			// The nth pass waits until at least n failures have been logged, giving one rejection
			// per heartbeat.
			waitFor(() -> logged.stream().filter(m -> m.startsWith("Heartbeat failed: Invalid heartbeat")).count() >= beats, 10);
			server.heartbeatThread.interrupt(); // cuts the 45 s sleep short
		}
		// After the fifth failure the thread must end on its own. Finding exactly five messages
		// shows no sixth heartbeat was sent.
		server.heartbeatThread.join(5000);
		assertFalse(server.heartbeatThread.isAlive());
		assertEquals(5, logged.stream().filter(m -> m.equals("Heartbeat failed: Invalid heartbeat: empty name")).count());
		assertFalse(idFile.exists());
	}
}
