/*
 * The plugin wrappers. Server: live lists, level, handle lookup, broadcast to a level,
 * version, uptime. Level: tiles with id checks, spawn, explode, trees, entities by id, hashing, render
 * boxes.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.*;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;
import com.vallabex.game.physics.AABB;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import unnamed.Sign;

/**
 * The timeout runs on a separate thread, so an await that never returns fails the test after 60
 * seconds instead of hanging the run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class WrapperTest {
	VallaBexServer server;

	@BeforeEach
	void fresh() {
		CommandsTest.freshLists();
	}

	@AfterEach
	void stop() {
		server.shutdown();
	}

	@Test
	void serverWrapperReachesTheRunningServer() throws Exception {
		// The time is read before the server starts, so the server's elapsed milliseconds can be
		// at most now minus this value.
		long before = System.currentTimeMillis();
		server = ServerFixture.start();
		Server api = server.events.getServer();
		// assertSame requires the wrapper to return the server's own list objects.
		assertSame(server.admins, api.getAdmins());
		assertSame(server.bans, api.getBans());
		assertSame(server.banIPs, api.getBanIPs());
		assertSame(server.mainLevel, api.getLevel().baseClass);
		assertEquals("1.4_04", Server.getVersion());
		long ticks = Server.getElapsedTicks();
		long millis = Server.getElapsedMilliseconds();
		assertTrue(millis <= System.currentTimeMillis() - before, "uptime counts from this start");

		Client alice = Client.join("alice");
		Client alina = Client.join("alina");
		// The lookup ignores case and accepts a prefix that matches only one joined name.
		assertEquals("alice", Server.getHandle("ALICE").getPlayerName());
		assertEquals("alina", Server.getHandle("alin").getPlayerName());
		// "ali" is a prefix of both joined names, so the lookup gives null rather than picking
		// one.
		assertNull(Server.getHandle("ali"), "ambiguous prefix");
		assertNull(Server.getHandle("bob"));

		// The first broadcast passes the first client's handle, and the second passes null.
		Server.broadcast(new Packet9Chat("first"), Server.getHandle("alice"), api.getLevel());
		Server.broadcast(new Packet9Chat("second"), null, api.getLevel());
		alina.awaitChat("first");
		alina.awaitChat("second");
		// The other client receives both messages, while the first client's first matching message
		// is "second"; so the handle passed with "first" keeps that player from receiving it.
		assertEquals("second", alice.await(Packet9Chat.class, p -> p.message.equals("first") || p.message.equals("second")).message);
		assertTrue(Server.getElapsedTicks() > ticks);
		assertTrue(Server.getElapsedMilliseconds() >= millis + 1000);
	}

	@Test
	void levelWrapperChangesTheMainLevel() throws Exception {
		server = ServerFixture.start(CommandsTest.FLAT);
		Level level = server.events.getServer().getLevel();
		Client alice = Client.join("alice");
		assertEquals(Tile.grass.id, level.getTile(5, 32, 5));
		// The ids -1, 48 and 256 are all rejected, and the tile stays grass.
		for (int invalid : new int[] { -1, 48, 256 }) {
			assertFalse(level.setTile(5, 32, 5, invalid), "id " + invalid);
		}
		assertEquals(Tile.grass.id, level.getTile(5, 32, 5));
		assertTrue(level.setTile(5, 32, 5, Tile.bricks.id));
		assertEquals(Tile.bricks.id, server.mainLevel.getTile(5, 32, 5));
		alice.await(Packet8SetTile.class, p -> p.x == 5 && p.y == 32 && p.id == Tile.bricks.id);
		// Id 0 is accepted and sets air.
		assertTrue(level.setTile(5, 32, 5, 0));
		assertEquals(0, level.getTile(5, 32, 5));

		Sign sign = new Sign(server.mainLevel);
		sign.setPosition(1, 2, 3);
		level.moveToSpawn(sign);
		// Before setSpawn is called, moveToSpawn leaves the sign at its own x of 1.
		assertEquals(1, sign.x, "no spawn set yet");
		level.setSpawn(10, 40, 12, 90, 0);
		level.moveToSpawn(sign);
		assertTrue(sign.x == 10 && sign.y == 40 && sign.z == 12 && sign.yaw == 90);

		// A radius-3 blast at (20, 20, 20) clears its centre, while (25, 20, 20), five cells away,
		// keeps its stone.
		level.explode(20, 20, 20, 3);
		assertEquals(0, level.getTile(20, 20, 20));
		assertEquals(Tile.stone.id, level.getTile(25, 20, 20));

		// y 32 is the flat level's grass layer, so the tree's log appears one layer up, at 33.
		assertTrue(level.tryGenTree(40, 32, 40));
		assertEquals(Tile.log.id, level.getTile(40, 33, 40));
		assertFalse(level.tryGenTree(50, 20, 50), "stone is not grass");

		server.mainLevel.addEntity(sign);
		int id = sign.entityId;
		assertSame(sign, level.getEntityById(id));
		// An entity added to the base level is replicated with its id, and removing it through the
		// wrapper sends the negated id.
		alice.await(Packet11EntityReplication.class, p -> p.entityLevelId == id);
		level.removeEntityById(id);
		assertNull(level.getEntityById(id));
		alice.await(Packet11EntityReplication.class, p -> p.entityLevelId == -id);

		// Two wrappers of one base level must be equal and hash alike, so the set holds one
		// element.
		assertEquals(1, new HashSet<>(List.of(level, new Level(server.mainLevel))).size(), "two wrappers of one level");
		// The index is x + width * (z + length * y), which here is cell (5, 40, 5) inside the
		// query box; 48 is one of the ids setTile rejected above.
		level.blocks[5 + level.width * (5 + level.length * 40)] = 48;
		assertTrue(level.getSurroundingRenderAABBs(new AABB(4, 39, 4, 6, 41, 6), 0).isEmpty(), "an unregistered id has no box");
	}
}
