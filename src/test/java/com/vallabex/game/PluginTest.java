/*
 * A plugin jar in plugins/ is loaded and initialised, its command and listener work, unload
 * and reload; and the event rules: priority order, all listeners run, a cancel makes dispatch false.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.*;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.api.event.PlayerJoinEvent;
import com.vallabex.game.api.event.ServerCommandEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test is limited to 60 seconds and runs on a separate thread, so a wait that hangs is cut
 * off.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class PluginTest {
	/**
	 * The server loads jars from plugins under the working directory. This one is deleted after
	 * each test.
	 */
	static final File JAR = new File("plugins", "plugin-test.jar");

	VallaBexServer server;

	/** The plugin in the jar; the calls it sees are recorded in order. */
	public static class TestPlugin extends JavaPlugin {
		/**
		 * Static, so the test reads the calls directly from the class. It is cleared at the start
		 * of the test that uses it, since it outlives earlier runs.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<String>();

		@Override
		public void init() {
			// reads the main level: init runs once the level exists
			calls.add("init " + getServer().getLevel().width);
			registerCommand("plugtest", new Command() {
				@Override
				public boolean hasPermission(String[] args, ServerHandler sender) {
					return true;
				}

				@Override
				public boolean execute(String[] args, ServerHandler sender) {
					// A null sender is the console, which the record marks with its suffix.
					calls.add(String.join(" ", args) + (sender == null ? " from console" : ""));
					return true;
				}

				@Override
				public String getHelpDesc() {
					return "test";
				}

				@Override
				public void printUsage(String[] args, ServerHandler sender) {
				}
			}, true);
			registerEvent(Event.Type.PLAYER_JOIN, new PlayerEventListener() {
				@Override
				public void onPlayerJoin(PlayerJoinEvent event) {
					calls.add("join " + event.getHandler().getPlayerName());
					// The greeting goes only to the joining player.
					event.getHandler().sendPacket(new Packet9Chat("plugin greets " + event.getHandler().getPlayerName()));
				}
			}, Event.Priority.NORMAL);
		}

		@Override
		public void destroy() {
			// leaves its listener registered: unload must remove it
			calls.add("destroy");
		}
	}

	@BeforeEach
	void fresh() {
		CommandsTest.freshLists();
	}

	@AfterEach
	void stop() {
		server.shutdown();
		JAR.delete();
	}

	/** A plugin whose init throws. */
	public static class FailingPlugin extends JavaPlugin {
		@Override
		public void init() {
			throw new IllegalStateException("init fails");
		}

		@Override
		public void destroy() {
		}
	}

	static void writeJar() throws Exception {
		// Writes the test plugin's jar with its own class file and the two extra class files named
		// by the suffixes.
		writeJar(JAR, "TestPlug", TestPlugin.class.getName(), "", "$1", "$2");
	}

	/**
	 * Writes plugin.info with the name and main class, then copies one class file per suffix from
	 * the test classpath to its package path. With no suffixes, the jar holds only plugin.info.
	 */
	static void writeJar(File file, String pluginName, String mainClass, String... suffixes) throws Exception {
		// Creates plugins if it does not exist yet.
		file.getParentFile().mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
			jar.putNextEntry(new JarEntry("plugin.info"));
			jar.write(("plugin-name=" + pluginName + "\nmain-class=" + mainClass + "\n").getBytes());
			for (String suffix : suffixes) {
				String name = mainClass.replace('.', '/') + suffix + ".class";
				try (InputStream in = PluginTest.class.getClassLoader().getResourceAsStream(name)) {
					jar.putNextEntry(new JarEntry(name));
					in.transferTo(jar);
				}
			}
		}
	}

	@Test
	void pluginJarIsLoadedRunsCommandAndListenerAndUnloadsAndReloads() throws Exception {
		TestPlugin.calls.clear();
		writeJar();
		server = ServerFixture.start();
		assertTrue(server.events.getPlugins().contains("TestPlug"));
		// Width 64 is the fixture's level width, read inside init.
		assertEquals(List.of("init 64"), TestPlugin.calls);
		// A null sender runs the command as the console.
		server.handleCommand("plugtest a b", null);
		assertEquals("plugtest a b from console", TestPlugin.calls.get(1));

		Client alice = new Client();
		alice.sendPacket(new Packet0Identify("alice", ""));
		// The greeting is awaited first and the spawn second. Because await drops packets that do
		// not match, this passes only if the greeting arrives before her own spawn.
		alice.awaitChat("plugin greets alice");
		alice.await(Packet5PlayerSpawn.class, p -> p.id == 0);
		assertEquals("join alice", TestPlugin.calls.get(2));

		JavaPlugin loaded = server.events.getPlugin("TestPlug");
		// unload returns true and calls destroy, but destroy leaves the listener in place.
		assertTrue(server.events.unload(loaded));
		assertEquals("destroy", TestPlugin.calls.get(3));
		assertFalse(server.events.getPlugins().contains("TestPlug"));
		ServerHandler handler = VallaBexServer.getPlayer("alice");
		// Dispatching a join again after unload must not reach the plugin's listener, so the count
		// stays at four.
		server.events.dispatchEvent(new PlayerJoinEvent(handler));
		assertEquals(4, TestPlugin.calls.size(), "an unloaded plugin's listener still ran");

		// reload loads a new instance that runs init again and registers its listener once more.
		server.events.reload();
		assertTrue(server.events.getPlugins().contains("TestPlug"));
		assertNotSame(loaded, server.events.getPlugin("TestPlug"));
		server.events.dispatchEvent(new PlayerJoinEvent(handler));
		// The two calls after reload are a fresh init and exactly one join.
		assertEquals(List.of("init 64", "join alice"), TestPlugin.calls.subList(4, 6));
	}

	@Test
	void aPluginWhoseInitFailsIsLoggedUnderItsOwnName() throws Exception {
		// The jar whose class is missing must be listed first, so that its name and the failing
		// plugin's stand at different places in the file order and in the loaded plugins.
		File one = new File("plugins", "one.jar"), two = new File("plugins", "two.jar");
		// Both jars are first written empty only so that listFiles can report their order.
		writeJar(one, "", "");
		writeJar(two, "", "");
		// listFiles guarantees no order, so the test measures it.
		List<File> order = List.of(new File("plugins").listFiles());
		File missing = order.indexOf(one) < order.indexOf(two) ? one : two;
		// With no suffixes, this jar has no class, so loading it fails.
		writeJar(missing, "MissingPlug", "no.such.Plugin");
		// The single empty suffix copies only FailingPlugin's own class.
		writeJar(missing == one ? two : one, "FailingPlug", FailingPlugin.class.getName(), "");
		List<String> log = new CopyOnWriteArrayList<String>();
		// The filter records every message and returns true from add, so records are still logged
		// as usual.
		VallaBexServer.logger.setFilter(record -> log.add(record.getMessage()));
		try {
			server = ServerFixture.start();
		} finally {
			// The filter is removed and both jars deleted even if start throws.
			VallaBexServer.logger.setFilter(null);
			one.delete();
			two.delete();
		}
		// The failure is logged under FailingPlug, not under the name of the jar that failed
		// before it.
		assertTrue(log.contains("Failed to load plugin FailingPlug (is it out of date?):"), log.toString());
		// A plugin whose init threw still stays listed.
		assertTrue(server.events.getPlugins().contains("FailingPlug"));
	}

	@Test
	void listenersRunInPriorityThenRegistrationOrderAndAllRunAfterCancel() throws Exception {
		server = ServerFixture.start();
		// A TestPlugin made here only to own the listeners. Its init is not called.
		JavaPlugin owner = new TestPlugin();
		List<String> order = new CopyOnWriteArrayList<String>();
		// Registered in mixed order. The priority is the part before "-", upper-cased; for
		// example, "normal-cancels" becomes NORMAL.
		for (String name : new String[] { "high", "normal-cancels", "lowest", "normal", "highest" }) {
			server.events.registerEvent(Event.Type.SERVER_COMMAND, new EventListener() {
				@Override
				public void handle(Event event) {
					order.add(name);
					if (name.equals("normal-cancels") && ((ServerCommandEvent) event).getCommand().equals("cancel")) {
						event.cancel();
					}
				}
			}, owner, Event.Priority.valueOf(name.split("-")[0].toUpperCase()));
		}
		// Nothing cancels "keep", so dispatch returns true.
		assertTrue(server.events.dispatchEvent(new ServerCommandEvent(null, "keep")));
		order.clear();
		assertFalse(server.events.dispatchEvent(new ServerCommandEvent(null, "cancel")));
		// Listeners run from lowest to highest priority, and NORMAL ones in registration order. A
		// cancel does not stop the listeners after it.
		assertEquals(List.of("lowest", "normal-cancels", "normal", "high", "highest"), order);
	}
}
