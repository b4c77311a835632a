/*
 * The server's start and hub. main reads server.properties (written with defaults when missing)
 * and the ops and ban lists, makes a fresh salt, loads the plugins, loads the main level from its
 * file or generates it, and starts the connection acceptor, the heartbeat and the tick loop, then
 * opens the window or, with "nogui", reads commands from standard input. The static members are
 * the settings and the list of connected players that the rest of the server reads.
 */
package com.vallabex.game;

import com.vallabex.game.api.PluginManager;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.ServerCommandEvent;
import com.vallabex.game.api.event.ServerSaveEvent;
import com.vallabex.game.api.event.ServerTickEvent;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.gen.GenType;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import unnamed.CommandRegistry;
import unnamed.ConnectionAcceptor;
import unnamed.ConsoleInputThread;
import unnamed.ConsoleProgressListener;
import unnamed.HeartbeatTask;
import unnamed.Level3;
import unnamed.LevelIO;
import unnamed.LevelSource;
import unnamed.ServerLevel;
import unnamed.ServerWindow;
import unnamed.TaskScheduler;

public class VallaBexServer {
	/**
	 * Set at the top of start, so it refers to the most recently started server and stays null
	 * until start runs.
	 */
	public static VallaBexServer instance;
	public static Logger logger = Logger.getLogger("VallaBexServer");

	public static String serverName = "A VallaBex Server";
	public static String serverMotd = "Welcome to my server!";
	public static String serverIp = "";
	public static String externalIp = "";
	public static int serverPort = 25565;
	public static boolean publicServer = true;
	public static boolean verifyNames = true;
	public static boolean showCountry = false;
	public static int maxPlayers = 16;
	public static int maxEntities = 256;
	public static boolean colorNames = true;
	public static boolean dynamiteEnabled = true;
	public static boolean explosionChainEnabled = true;
	public static boolean dislodgersEnabled = true;
	public static boolean fluidsEnabled = true;
	public static boolean randomTicksEnabled = true;
	public static String heartbeatUrl = "http://game-server.example/API/heartbeat";
	/**
	 * start fills this with a fresh 64-character random string each time, so it differs between
	 * runs and is null before start.
	 */
	public static String salt;

	/**
	 * Copy-on-write, so the loops in broadcast, relayToLevel, getPlayer and shutdown work on a
	 * snapshot and never fail while players are added or removed from other threads.
	 */
	private static final List<ServerHandler> handlers = new CopyOnWriteArrayList<ServerHandler>();
	private static long tickCount = 0;
	private static long startTime = System.currentTimeMillis();
	/**
	 * Only main sets this, so a server brought up by calling start directly is not ended with
	 * System.exit by shutdown.
	 */
	private static boolean exitOnShutdown = false;
	/** A periodic save every five minutes of ticks. */
	private static final int SAVE_INTERVAL = Server.TICKS_PER_SECOND * 300;

	public PluginManager events;
	public CommandRegistry commandRegistry;
	public LevelSource levelGenerator = new ConsoleProgressListener();
	/**
	 * Polled by the tick thread and cleared by shutdown from another thread, hence volatile; it
	 * also makes a second shutdown, or one before start, return at once.
	 */
	public volatile boolean running = false;
	public Thread serverThread;
	public Thread heartbeatThread;
	/**
	 * loadList lowercases entries as it reads them, so lookups in these three lists should compare
	 * lowercase text.
	 */
	public List<String> admins = new ArrayList<String>();
	public List<String> bans = new ArrayList<String>();
	public List<String> banIPs = new ArrayList<String>();
	public ServerLevel mainLevel;
	public ServerWindow window;

	private Properties settings = new Properties();
	private File levelFile;
	/** How a new main level is generated, from the level-* settings. */
	private GenProperties levelProperties;
	private ConnectionAcceptor acceptor;

	/**
	 * The window is made before start so the tick thread, which checks window for null, already
	 * sees it; console input starts only after start, when the command registry exists.
	 */
	public static void main(String[] args) {
		VallaBexServer server = new VallaBexServer();
		exitOnShutdown = true;
		boolean gui = !Arrays.asList(args).contains("nogui");
		if (gui) {
			server.window = new ServerWindow(server);
			server.window.setVisible(true);
		}
		server.start();
		if (!gui) {
			new Thread(new ConsoleInputThread(server), "Console input").start();
		}
	}

	/**
	 * Brings the server up: settings, lists, the main level, plugins and the three threads.
	 */
	public void start() {
		instance = this;
		// Packet's static block creates its subclasses: set it up before other threads touch a
		// packet class, or two threads starting them at once wait for each other forever.
		Packet.opToPacket.size();
		// Reset here so tick count and uptime measure this start rather than class loading.
		startTime = System.currentTimeMillis();
		tickCount = 0;
		logger.info("Starting server version " + Server.getVersion());
		// Must come first: loadLevel reads levelFile and levelProperties, which only
		// loadProperties sets.
		loadProperties();
		loadOps();
		loadBans();
		loadBanIPs();
		salt = LevelIO.randomString(64);
		// events must exist before loadLevel, because generating a new level ends in saveLevel,
		// which dispatches a ServerSaveEvent through it.
		events = new PluginManager(this);
		commandRegistry = new CommandRegistry(this);
		loadLevel();
		events.loadPlugins();
		// Set before the threads start, or the tick loop's while (running) would exit on its first
		// check.
		running = true;
		acceptor = new ConnectionAcceptor(this);
		new Thread(acceptor, "Connection acceptor").start();
		heartbeatThread = new Thread(new HeartbeatTask(this), "Heartbeat");
		heartbeatThread.start();
		serverThread = new Thread(this::runTicks, "Server tick");
		serverThread.start();
	}

	private void loadLevel() {
		// A file that exists but cannot be loaded falls through to generation, and saveLevel then
		// overwrites that file with the new level.
		Level3 loaded = levelFile.exists() ? LevelIO.load(levelFile) : null;
		if (loaded != null) {
			mainLevel = new ServerLevel(loaded);
			logger.info("Loaded level " + levelFile);
		} else {
			GenProperties gen = levelProperties;
			logger.info("Generating a " + gen.width + "x" + gen.height + "x" + gen.length + " " + gen.generator + " level");
			mainLevel = new ServerLevel(gen, levelGenerator);
			saveLevel();
		}
		new TaskScheduler(mainLevel);
	}

	/**
	 * Fixed-rate loop: each step moves nextTick by 1000 / TICKS_PER_SECOND milliseconds, in
	 * integer division. At a rate of 20 that is 50 ms; if a tick takes 70 ms, wait is negative and
	 * the schedule restarts from now, so missed ticks are not caught up.
	 */
	private void runTicks() {
		long nextTick = System.currentTimeMillis();
		while (running) {
			mainLevel.tick();
			mainLevel.scheduler.tickAll();
			events.dispatchEvent(new ServerTickEvent());
			tickCount++;
			// The periodic save runs on this thread, so no tick runs while the level is written.
			if (tickCount % SAVE_INTERVAL == 0) {
				saveLevel();
			}
			// Once per second's worth of ticks.
			if (window != null && tickCount % Server.TICKS_PER_SECOND == 0) {
				window.updateStats();
			}
			nextTick += 1000 / Server.TICKS_PER_SECOND;
			long wait = nextTick - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// a joining player wakes the loop early
				}
			} else {
				// Running late: the schedule is reset to now instead of running ticks back to
				// back.
				nextTick = System.currentTimeMillis();
			}
		}
	}

	/**
	 * The event is dispatched before the write and its result is not checked, so cancelling it
	 * does not stop the save.
	 */
	private void saveLevel() {
		events.dispatchEvent(new ServerSaveEvent());
		if (LevelIO.save(mainLevel, levelFile)) {
			logger.info("Saved level " + levelFile);
		} else {
			logger.severe("Could not save level " + levelFile);
		}
	}

	/**
	 * Runs one command line from the console (sender null), the window or a player's chat.
	 */
	public void handleCommand(String line, ServerHandler sender) {
		// Trimming and splitting on runs of whitespace turn "  setall  1 2 " into ["setall", "1",
		// "2"]. A blank line becomes [""], and returns silently. A false result from dispatchEvent
		// also stops the line before it is logged or looked up.
		String[] args = line.trim().split("\\s+");
		if (args[0].isEmpty() || !events.dispatchEvent(new ServerCommandEvent(sender, line))) {
			return;
		}
		if (sender != null) {
			logger.info(sender.getPlayerName() + " issued command: " + line);
		}
		// Only the lookup is lowercased; args keep the case as typed when passed to the command.
		Command command = commandRegistry.commands.get(args[0].toLowerCase());
		if (command == null) {
			CommandRegistry.sendMessage(sender, "Unknown command: " + args[0], ChatColor.RED);
		} else if (!command.hasPermission(args, sender)) {
			CommandRegistry.sendMessage(sender, "You don't have permission to use that command!", ChatColor.RED);
		} else if (!command.execute(args, sender)) {
			command.printUsage(args, sender);
		}
	}

	/**
	 * Order matters. Clearing running ends the tick loop; players are disconnected and the
	 * acceptor and heartbeat stopped. The join waits for the last tick, so the final save does not
	 * overlap a tick, and plugins are destroyed last. When called on the tick thread itself, the
	 * join is skipped, since a thread joining itself would wait forever.
	 */
	public void shutdown() {
		if (!running) {
			return;
		}
		running = false;
		logger.info("Stopping the server...");
		for (ServerHandler handler : handlers) {
			handler.disconnect("Server stopped");
		}
		if (acceptor != null) {
			acceptor.stop();
		}
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		try {
			if (serverThread != null && serverThread != Thread.currentThread()) {
				serverThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mainLevel != null) {
			saveLevel();
		}
		storeOps();
		storeBans();
		storeBanIPs();
		events.destroyPlugins();
		logger.info("Server stopped.");
		if (exitOnShutdown) {
			System.exit(0);
		}
	}

	/**
	 * Reads server.properties into the settings, adds the missing keys with their defaults and
	 * writes the file back.
	 */
	public boolean loadProperties() {
		// A new Properties object, so keys removed from the file are gone. Missing keys get the
		// value currently in the static field, so on a reload they keep the setting now in effect.
		// A value that is not a number makes Integer.parseInt or Long.valueOf throw out of this
		// method.
		settings = new Properties();
		File file = new File("server.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			} catch (IOException e) {
				logger.severe("Could not read server.properties: " + e);
				return false;
			}
		}
		serverName = setting("server-name", serverName);
		serverMotd = setting("motd", serverMotd);
		serverIp = setting("server-ip", serverIp);
		externalIp = setting("external-ip", externalIp);
		serverPort = Integer.parseInt(setting("port", serverPort));
		publicServer = Boolean.parseBoolean(setting("public", publicServer));
		verifyNames = Boolean.parseBoolean(setting("verify-names", verifyNames));
		showCountry = Boolean.parseBoolean(setting("show-country", showCountry));
		maxPlayers = Integer.parseInt(setting("max-players", maxPlayers));
		maxEntities = Integer.parseInt(setting("max-entities", maxEntities));
		colorNames = Boolean.parseBoolean(setting("color-names", colorNames));
		dynamiteEnabled = Boolean.parseBoolean(setting("dynamite", dynamiteEnabled));
		explosionChainEnabled = Boolean.parseBoolean(setting("explosion-chain", explosionChainEnabled));
		dislodgersEnabled = Boolean.parseBoolean(setting("dislodgers", dislodgersEnabled));
		fluidsEnabled = Boolean.parseBoolean(setting("fluids", fluidsEnabled));
		randomTicksEnabled = Boolean.parseBoolean(setting("random-ticks", randomTicksEnabled));
		heartbeatUrl = setting("heartbeat-url", heartbeatUrl);
		levelFile = new File(setting("level-file", "server_level.dat"));
		GenProperties gen = levelProperties = new GenProperties();
		gen.width = Integer.parseInt(setting("level-width", gen.width));
		gen.height = Integer.parseInt(setting("level-height", gen.height));
		gen.length = Integer.parseInt(setting("level-length", gen.length));
		gen.generator = GenType.fromNameOrId(setting("level-type", gen.generator.name()));
		// Written back as an empty value when missing; empty means gen.seed is null.
		String seed = setting("level-seed", "");
		gen.seed = seed.isEmpty() ? null : Long.valueOf(seed);
		gen.hasBounds.setValue(Boolean.parseBoolean(setting("level-bounds", gen.hasBounds)));
		gen.hasCaves.setValue(Boolean.parseBoolean(setting("level-caves", gen.hasCaves)));
		gen.hasOres.setValue(Boolean.parseBoolean(setting("level-ores", gen.hasOres)));
		gen.hasLiquids.setValue(Boolean.parseBoolean(setting("level-liquids", gen.hasLiquids)));
		gen.hasSediment.setValue(Boolean.parseBoolean(setting("level-sediment", gen.hasSediment)));
		gen.hasPlants.setValue(Boolean.parseBoolean(setting("level-plants", gen.hasPlants)));
		return storeProperties();
	}

	/**
	 * The value of a setting; a missing key is added with the given default.
	 */
	private String setting(String key, Object defaultValue) {
		// Only a missing key takes the default. A key present with an empty value keeps it, so
		// "port=" reaches Integer.parseInt as "" and throws; " 25566 " is trimmed to "25566".
		if (settings.getProperty(key) == null) {
			settings.setProperty(key, String.valueOf(defaultValue));
		}
		return settings.getProperty(key).trim();
	}

	public boolean storeProperties() {
		// Rewrites the whole file through Properties.store, so any hand-written comments and key
		// order in it are not kept.
		try (OutputStream out = new FileOutputStream("server.properties")) {
			settings.store(out, "Server properties");
			return true;
		} catch (IOException e) {
			logger.severe("Could not write server.properties: " + e);
			return false;
		}
	}

	public void loadOps() {
		loadList(admins, "ops.txt");
	}

	public void storeOps() {
		storeList(admins, "ops.txt");
	}

	public void loadBans() {
		loadList(bans, "banned.txt");
	}

	public void storeBans() {
		storeList(bans, "banned.txt");
	}

	public void loadBanIPs() {
		loadList(banIPs, "banned-ip.txt");
	}

	public void storeBanIPs() {
		storeList(banIPs, "banned-ip.txt");
	}

	/**
	 * One lowercased entry a line; a missing file is written empty.
	 */
	private static void loadList(List<String> list, String fileName) {
		// Cleared first so a reload drops entries removed from the file; readAllLines reads
		// everything before any line is added, so on a read error the list is left empty.
		list.clear();
		File file = new File(fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			for (String line : Files.readAllLines(file.toPath())) {
				if (!line.trim().isEmpty()) {
					list.add(line.trim().toLowerCase());
				}
			}
		} catch (IOException e) {
			logger.severe("Could not read " + fileName + ": " + e);
		}
	}

	private static void storeList(List<String> list, String fileName) {
		try {
			// Overwrites the file with one entry per line, in UTF-8.
			Files.write(new File(fileName).toPath(), list);
		} catch (IOException e) {
			logger.severe("Could not write " + fileName + ": " + e);
		}
	}

	/**
	 * The live list itself, not a copy; later joins and leaves show up in it.
	 */
	public static List<ServerHandler> getHandlers() {
		return handlers;
	}

	public static void addHandler(ServerHandler handler) {
		handlers.add(handler);
	}

	public static void removeHandler(ServerHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * The player with that name, or else the only player whose name starts with it; null when
	 * there is none or more than one.
	 */
	public static ServerHandler getPlayer(String name) {
		// An exact match wins even after a prefix match. With "Bobby" before "Bob", "bob" returns
		// Bob, while "bo" matches both prefixes and gives null. An empty name matches every player
		// by prefix, so it returns the sole player only when exactly one is connected. A null name
		// throws once any player is connected.
		ServerHandler found = null;
		for (ServerHandler handler : handlers) {
			String playerName = handler.getPlayerName();
			if (playerName.equalsIgnoreCase(name)) {
				return handler;
			}
			if (playerName.toLowerCase().startsWith(name.toLowerCase())) {
				if (found != null) {
					return null;
				}
				found = handler;
			}
		}
		return found;
	}

	/**
	 * Sends the packet to every player but the one given.
	 */
	public static void broadcast(Packet packet, ServerHandler except) {
		// Passing null as except sends to every player.
		for (ServerHandler handler : handlers) {
			if (handler != except) {
				handler.sendPacket(packet);
			}
		}
	}

	/**
	 * Sends the packet to every player on the level but the one given.
	 */
	public static void relayToLevel(Packet packet, ServerHandler except, Level3 level) {
		for (ServerHandler handler : handlers) {
			// The level is compared by reference against each handler's getLevel().baseClass, not
			// by equals.
			if (handler != except && handler.getLevel().baseClass == level) {
				handler.sendPacket(packet);
			}
		}
	}

	public static long getTickCount() {
		return tickCount;
	}

	public static long getStartTime() {
		return startTime;
	}

	/**
	 * Measured from the last start, or from class loading if start has not run.
	 */
	public static long getElapsedMilliseconds() {
		return System.currentTimeMillis() - startTime;
	}
}
