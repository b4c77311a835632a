/*
 * The server window shows log lines, the memory graph and the players, runs a command typed
 * in its field and stops the server when closed; its stats keep 64 samples and follow the players.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallabex.game.ServerFixture;
import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.VallaBexServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Drives a real server through its Swing window: openWindow starts a server from the fixture,
 * builds and shows the window on the event thread, then finds the log area, player list, memory
 * monitor and command field by searching the component tree. The tests join clients and poll with
 * waitFor until the widgets reflect server state. The shared fields are set only by openWindow, so
 * each test calls it first, and stop relies on them.
 */
class WindowTest {
	VallaBexServer server;
	ServerWindow window;
	JTextArea log;
	JList<?> players;
	MemoryMonitor memory;
	JTextField field;

	@AfterEach
	void stop() throws Exception {
		server.shutdown();
		// The logger is static, so a LogHandler left attached here would stay on it into the next
		// test.
		for (Handler handler : VallaBexServer.logger.getHandlers()) {
			if (handler instanceof LogHandler) {
				VallaBexServer.logger.removeHandler(handler);
			}
		}
		SwingUtilities.invokeAndWait(window::dispose);
	}

	void openWindow() throws Exception {
		server = ServerFixture.start();
		SwingUtilities.invokeAndWait(() -> {
			window = new ServerWindow(server);
			window.setVisible(true);
		});
		log = find(window.getContentPane(), JTextArea.class);
		players = find(window.getContentPane(), JList.class);
		memory = find(window.getContentPane(), MemoryMonitor.class);
		field = find(window.getContentPane(), JTextField.class);
	}

	/**
	 * Depth-first search: each child is checked, then searched into, before its next sibling, so
	 * the first match in that order wins; null when none matches.
	 */
	static <T> T find(Container root, Class<T> type) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a condition
	 * that stays false fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void windowShowsLogStatsPlayersAndRunsTypedCommand() throws Exception {
		openWindow();
		server.window = window;
		try (Client alice = Client.join("alice")) {
			VallaBexServer.logger.info("a line for the window");
			waitFor(() -> log.getText().contains("[INFO] a line for the window")
					&& players.getModel().getSize() == 1 && memory.currentIndex >= 0);
			assertEquals("alice: /127.0.0.1", players.getModel().getElementAt(0));
			assertTrue(memory.usedHistory[memory.currentIndex] > 0);

			SwingUtilities.invokeAndWait(() -> {
				field.setText("broadcast typed in the window");
				field.postActionEvent();
			});
			alice.awaitChat("[CONSOLE] typed in the window");
			assertEquals("", field.getText());

			// Sends the same closing event a user's click would, and the log must then report the
			// server stopping.
			SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
			waitFor(() -> log.getText().contains("Server stopped."));
		}
	}

	@Test
	void statsKeepTheLast64SamplesAndFollowAReplacedPlayer() throws Exception {
		openWindow();
		try (Client alice = Client.join("alice")) {
			window.updateStats();
		}
		// Alice must be gone before bob joins, so the list can only show bob.
		waitFor(() -> VallaBexServer.getHandlers().isEmpty());
		try (Client bob = Client.join("bob")) {
			for (int i = 0; i < 70; i++) {
				window.updateStats();
			}
			// 71 samples were taken (one with alice, 70 with bob), yet the index is 63, the last
			// of 64 slots.
			assertEquals(63, memory.currentIndex);
			assertEquals(1, players.getModel().getSize());
			assertEquals("bob: /127.0.0.1", players.getModel().getElementAt(0));
		}
	}
}
