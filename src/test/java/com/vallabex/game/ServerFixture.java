/*
 * Test support: starts a VallaBexServer in the test working directory on a free port with a small
 * level, and connects clients that speak the packets over loopback and record what they receive.
 */
package com.vallabex.game;

import com.vallabex.game.net.NetworkHandler;
import com.vallabex.game.net.packet.Packet;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet3LevelDataChunk;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class ServerFixture {

	/**
	 * Starts a server on a new 64x64x64 flat level; settings are key, value pairs that override
	 * the test defaults.
	 */
	public static VallaBexServer start(String... settings) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("port", String.valueOf(freePort()));
		properties.setProperty("level-width", "64");
		properties.setProperty("level-height", "64");
		properties.setProperty("level-length", "64");
		properties.setProperty("level-type", "Flat");
		properties.setProperty("verify-names", "false");
		properties.setProperty("heartbeat-url", "http://127.0.0.1:" + freePort() + "/heartbeat");
		// missing keys default to the static fields, so pin these to keep one test's overrides out of the next
		String[] defaults = {"server-name", "A VallaBex Server", "motd", "Welcome to my server!", "public", "true",
				"max-players", "16", "max-entities", "256", "color-names", "true", "external-ip", "",
				"dynamite", "true", "explosion-chain", "true", "dislodgers", "true", "fluids", "true", "random-ticks", "true"};
		for (int i = 0; i < defaults.length; i += 2) {
			properties.setProperty(defaults[i], defaults[i + 1]);
		}
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		try (OutputStream out = new FileOutputStream("server.properties")) {
			properties.store(out, null);
		}
		new File(properties.getProperty("level-file", "server_level.dat")).delete();
		VallaBexServer server = new VallaBexServer();
		server.start();
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", VallaBexServer.serverPort)) {
				break;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		return server;
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * A game client: a thread reads every packet the server sends into a queue.
	 */
	public static final class Client extends NetworkHandler implements AutoCloseable {
		public final BlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();

		public Client() throws IOException {
			super(new Socket("127.0.0.1", VallaBexServer.serverPort));
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						Packet.opToPacket.get(in.readByte()).cloneTypeOnly().onIncoming(in, this);
					}
				} catch (IOException e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * Connects, identifies and waits for the own spawn that ends the level transfer.
		 */
		public static Client join(String name) throws Exception {
			Client client = new Client();
			client.sendPacket(new Packet0Identify(name, ""));
			client.await(Packet5PlayerSpawn.class, p -> p.id == 0);
			return client;
		}

		/**
		 * The next received packet of that type that matches, skipping all others; fails after
		 * ten seconds.
		 */
		public <T extends Packet> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				Packet packet = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (type.isInstance(packet) && match.test(type.cast(packet))) {
					return type.cast(packet);
				}
			}
			throw new AssertionError("no " + type.getSimpleName() + " received");
		}

		public Packet9Chat awaitChat(String text) throws InterruptedException {
			return await(Packet9Chat.class, p -> p.message.contains(text));
		}

		@Override
		public void handlePacket(Packet packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet0Identify packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet3LevelDataChunk packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet4LevelFlush packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet5PlayerSpawn packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet6EntityPosition packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet7EntityTeleport packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet8SetTile packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet9Chat packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet10Disconnect packet) {
			received.add(packet);
		}

		@Override
		public void handlePacket(Packet11EntityReplication packet) {
			received.add(packet);
		}

		@Override
		public void close() {
			disconnect();
		}
	}
}
