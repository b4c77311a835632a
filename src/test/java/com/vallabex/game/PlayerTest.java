/*
 * What players see: identify refusals and verification, moving and teleporting,
 * building with its checks, chat and chat commands, sign replication, and leaving.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.api.event.BlockEventListener;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import unnamed.DynamiteEntity;
import unnamed.EntityRegistry;
import unnamed.LevelIO;
import unnamed.Sign;

class PlayerTest {
	VallaBexServer server;
	/**
	 * Both clients are created by aliceAndBob and are left for the shutdown in stop to disconnect.
	 */
	Client alice, bob;
	/**
	 * Bob's id as other players see it. Bob himself is always id 0.
	 */
	int bobId;
	/**
	 * A plugin with no behaviour, used only as the owner of the listeners these tests register.
	 */
	final JavaPlugin plugin = new JavaPlugin() {
		public void init() {}
		public void destroy() {}
	};

	@AfterEach
	void stop() {
		server.shutdown();
	}

	/** Starts a server, joins alice and bob, and notes bob's id as alice sees it. */
	void aliceAndBob() throws Exception {
		server = ServerFixture.start();
		alice = Client.join("alice");
		bob = Client.join("bob");
		// Only a positive id is accepted here, because a leave is sent as a spawn with the negated
		// id.
		bobId = alice.await(Packet5PlayerSpawn.class, p -> p.name.equals("bob") && p.id > 0).id;
	}

	/**
	 * Connects a fresh client, identifies with the given protocol version and returns the reason
	 * of the first disconnect packet. The client is closed afterwards.
	 */
	String refusal(String name, String mppass, int protocol) throws Exception {
		try (Client client = new Client()) {
			Packet0Identify identify = new Packet0Identify(name, mppass);
			identify.protocolVersion = protocol;
			client.sendPacket(identify);
			return client.await(Packet10Disconnect.class, p -> true).reason;
		}
	}

	/**
	 * The pass is the SHA-256 hex of the name with the server salt on both sides.
	 */
	static String mppass(String name) {
		return LevelIO.sha256Hex(VallaBexServer.salt + name + VallaBexServer.salt);
	}

	@Test
	void identifyIsRefusedOrVerifiedByTheRules() throws Exception {
		// max-players 2 lets the verified alice and the local bob fill the server, so the later
		// carol is refused.
		server = ServerFixture.start("verify-names", "true", "public", "true", "max-players", "2");
		// Versions 6 and 4 are refused from opposite sides, while the joins below succeed with 5.
		assertEquals("Your client is too new!", refusal("alice", mppass("alice"), 6));
		assertEquals("Your client is too old!", refusal("alice", mppass("alice"), 4));
		// The right protocol, but a pass made for another name.
		assertEquals("Unable to verify user", refusal("alice", mppass("bob"), 5));
		server.bans.add("mallory");
		// The ban is stored in lower case, yet "Mallory" is refused, so the ban check ignores
		// case.
		assertEquals("You have been banned!", refusal("Mallory", mppass("Mallory"), 5));
		server.bans.remove("mallory");
		Client verified = new Client();
		verified.sendPacket(new Packet0Identify("alice", mppass("alice")));
		verified.await(Packet5PlayerSpawn.class, p -> p.id == 0);
		// a private server trusts players on the local network without a pass
		VallaBexServer.publicServer = false;
		// Bob joins with an empty pass, which succeeds only because the server is now private and
		// the client connects over loopback.
		try (Client local = Client.join("bob")) {
			assertEquals("Server full!", refusal("carol", mppass("carol"), 5));
		}
		verified.close();
	}

	@Test
	void movesAreRelayedAndTeleportLandsAtRandomSpot() throws Exception {
		aliceAndBob();
		// A player sends its own position as id 0, and others receive it under bob's real id.
		bob.sendPacket(new Packet6EntityPosition(0, 10.5f, 40, 12.5f, 90, 10));
		Packet6EntityPosition moved = alice.await(Packet6EntityPosition.class, p -> p.id == bobId);
		assertEquals(10.5f, moved.x);
		assertEquals(12.5f, moved.z);
		bob.sendPacket(new Packet7EntityTeleport(0, 1, 2, 3, 45, 0));
		Packet7EntityTeleport landed = bob.await(Packet7EntityTeleport.class, p -> p.id == 0);
		// The requested 1, 2, 3 are ignored. The landing y is the level height 64 plus 32, and x
		// and z fall inside the 64-wide level.
		assertEquals(64 + 32, landed.y);
		assertTrue(landed.x >= 0 && landed.x < 63 && landed.z >= 0 && landed.z < 63);
		Packet7EntityTeleport seen = alice.await(Packet7EntityTeleport.class, p -> p.id == bobId);
		assertEquals(landed.x, seen.x);
		assertEquals(landed.z, seen.z);
	}

	@Test
	void placedTileChangesLevelAndOthersGetIt() throws Exception {
		aliceAndBob();
		// Puts bob right beside the target tile, so the distance check lets the placement through.
		bob.sendPacket(new Packet6EntityPosition(0, 20, 51, 20, 0, 0));
		// Tile id and coordinates are narrowed to the packet's byte and short fields.
		bob.sendPacket(new Packet8SetTile((byte) Tile.stone.id, (short) 20, (short) 50, (short) 22));
		alice.await(Packet8SetTile.class, p -> p.x == 20 && p.y == 50 && p.z == 22 && p.id == Tile.stone.id);
		assertEquals(Tile.stone.id, server.mainLevel.getTile(20, 50, 22));
	}

	@Test
	void tileRulesRefuseDisallowedCancelledAndFarChanges() throws Exception {
		aliceAndBob();
		bob.sendPacket(new Packet6EntityPosition(0, 20, 51, 20, 0, 0));
		// Lava is refused by the placement rule. The server answers with a chat line and a SetTile
		// for air (id 0) to undo the client's change.
		bob.sendPacket(new Packet8SetTile((byte) Tile.lava.id, (short) 20, (short) 50, (short) 21));
		bob.awaitChat("You cannot place this!");
		bob.await(Packet8SetTile.class, p -> p.x == 20 && p.z == 21 && p.id == 0);
		assertEquals(0, server.mainLevel.getTile(20, 50, 21));

		// This listener cancels every block change, and a cancelled change is reverted to air in
		// the same way.
		server.events.registerEvent(Event.Type.BLOCK_CHANGE, new BlockEventListener() {
			public void onBlockChange(BlockChangeEvent event) {
				event.cancel();
			}
		}, plugin, Event.Priority.NORMAL);
		Thread.sleep(100); // past the speed check's 50 ms window
		bob.sendPacket(new Packet8SetTile((byte) Tile.stone.id, (short) 20, (short) 50, (short) 21));
		bob.await(Packet8SetTile.class, p -> p.x == 20 && p.z == 21 && p.id == 0);
		assertEquals(0, server.mainLevel.getTile(20, 50, 21));

		Thread.sleep(100);
		// z 40 is 20 blocks from bob at z 20, which is far enough to disconnect him and announce
		// the reason to others.
		bob.sendPacket(new Packet8SetTile((byte) Tile.stone.id, (short) 20, (short) 50, (short) 40));
		assertEquals("Cheat Detect: Distance", bob.await(Packet10Disconnect.class, p -> true).reason);
		alice.awaitChat("bob has been disconnected for cheating: Distance");
	}

	@Test
	void clickingTooFastIsRefused() throws Exception {
		aliceAndBob();
		bob.sendPacket(new Packet6EntityPosition(0, 20, 51, 20, 0, 0));
		// Four placements sent with no pause trip the speed check, so the last one, at z 24, stays
		// air.
		for (int i = 0; i < 4; i++) {
			bob.sendPacket(new Packet8SetTile((byte) Tile.stone.id, (short) 20, (short) 50, (short) (21 + i)));
		}
		bob.awaitChat("You are clicking too fast! Slow down!");
		assertEquals(0, server.mainLevel.getTile(20, 50, 24));
	}

	@Test
	void chatGoesToAllWithNameAndSlashRunsCommand() throws Exception {
		aliceAndBob();
		alice.sendPacket(new Packet9Chat("hello there"));
		// A chat line is the sender's name in a colour code computed from the name, then &f, then
		// the text. The sender receives it too.
		String expected = "<&" + ServerHandler.computePlayerColor("alice") + "alice&f> hello there";
		assertEquals(expected, bob.awaitChat("hello there").message);
		assertEquals(expected, alice.awaitChat("hello there").message);
		alice.sendPacket(new Packet9Chat("/who"));
		alice.awaitChat("Connected users:");
		// The line right after the header lists the players, in join order here.
		assertEquals("alice, bob", alice.await(Packet9Chat.class, p -> true).message);
	}

	@Test
	void chatBeforeIdentifyingIsNotRelayed() throws Exception {
		aliceAndBob();
		try (Client stranger = new Client()) {
			stranger.sendPacket(new Packet9Chat("from nobody"));
			stranger.sendPacket(new Packet0Identify("carol", ""));
			// The first line alice sees that mentions either text is carol's join. This shows the
			// chat sent before identifying was dropped.
			Packet9Chat first = alice.await(Packet9Chat.class, p -> p.message.contains("nobody") || p.message.contains("carol"));
			assertEquals("&ecarol has joined the game.", first.message);
		}
	}

	@Test
	void aPlayerSentToALevelGetsItAndStays() throws Exception {
		aliceAndBob();
		Thread.sleep(200); // bob's send thread now waits on its empty queue
		ServerHandler handler = VallaBexServer.getPlayer("bob");
		// Sends bob to the level he is already on. He must receive the level and his own spawn
		// again, with no disconnect, and keep his handler.
		handler.setLevel(handler.getLevel(), "bob", "");
		bob.await(Packet4LevelFlush.class, p -> true);
		bob.await(Packet5PlayerSpawn.class, p -> p.id == 0);
		assertTrue(bob.received.stream().noneMatch(p -> p instanceof Packet10Disconnect));
		assertTrue(VallaBexServer.getHandlers().contains(handler));
	}

	@Test
	void signFromPlayerJoinsLevelAndOtherEntitiesAreRefused() throws Exception {
		aliceAndBob();
		// The packet is built from a Sign entity, and its position is set before it is sent.
		Packet11EntityReplication sign = new Packet11EntityReplication(new Sign(server.mainLevel));
		sign.x = 20;
		sign.y = 40;
		sign.z = 20;
		bob.sendPacket(sign);
		Packet11EntityReplication replicated = alice.await(Packet11EntityReplication.class, p -> true);
		assertEquals(sign.entityClassId, replicated.entityClassId);
		assertEquals(20f, replicated.x);
		// The server adds the sign to the level's entities as well as relaying it.
		assertTrue(server.mainLevel.entities.stream().anyMatch(e -> e instanceof Sign));

		// A replication that carries only the class id of dynamite. Anything but a sign from a
		// player ends with a disconnect and adds no entity.
		Packet11EntityReplication dynamite = new Packet11EntityReplication();
		dynamite.entityClassId = (byte) EntityRegistry.idOfClass(DynamiteEntity.class);
		bob.sendPacket(dynamite);
		assertTrue(bob.await(Packet10Disconnect.class, p -> true).reason.startsWith("Client tried to send entity replication"));
		assertTrue(server.mainLevel.entities.stream().noneMatch(e -> e instanceof DynamiteEntity));
	}

	@Test
	void leavingTellsOthersAndFiresDisconnectEvent() throws Exception {
		aliceAndBob();
		// Counted before bob leaves, so the difference shows whether his send thread ended.
		long threads = sendThreads();
		List<String> left = new CopyOnWriteArrayList<String>();
		server.events.registerEvent(Event.Type.PLAYER_DISCONNECT, new PlayerEventListener() {
			public void onPlayerDisconnected(PlayerDisconnectEvent event) {
				left.add(event.getHandler().getPlayerName());
			}
		}, plugin, Event.Priority.NORMAL);
		bob.close();
		// A leave reaches others as a spawn packet with the negated id.
		alice.await(Packet5PlayerSpawn.class, p -> p.id == -bobId);
		alice.awaitChat("bob has left the game.");
		assertEquals(List.of("bob"), left);
		assertEquals(1, VallaBexServer.getHandlers().size());
		assertEquals(threads - 1, sendThreads(), "bob's send thread still runs");
	}

	/** The players' send threads, found by the method they run in. */
	static long sendThreads() {
		// Counts every thread whose stack has an emptyQueue frame, so any other thread in that
		// method is counted too.
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("emptyQueue"))).count();
	}
}
