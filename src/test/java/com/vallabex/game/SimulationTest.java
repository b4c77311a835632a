/*
 * Simulation on a running server's level: fluids flow, random ticks turn grass and dirt, lit
 * dynamite moves, is replicated to a client and explodes or a sponge takes it away, an entity's
 * moves are relayed, rays meet boxes, and the settings switch these off.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.ServerEventListener;
import com.vallabex.game.api.event.ServerTickEvent;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.physics.AABB;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import unnamed.DynamiteEntity;
import unnamed.Ray;
import unnamed.ServerLevel;
import unnamed.Wanderer;

/**
 * Each test that needs a server calls start first, because start registers the listener that
 * drains tasks; until then, nothing runs tasks and fromTick would time out.
 */
class SimulationTest {
	/**
	 * SURFACE + 1 is therefore the first air layer, where the tests pour water and place dynamite.
	 */
	static final int SURFACE = 32; // the flat level's grass, air above
	VallaBexServer server;
	ServerLevel level;
	/**
	 * The test thread fills this queue and the server's tick thread empties it, so it must be a
	 * concurrent queue.
	 */
	final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	@AfterEach
	void stop() {
		// The ray test never calls start, so server can still be null here.
		if (server != null) {
			server.shutdown();
		}
	}

	void start(String simulation) throws Exception {
		// The one simulation string drives fluids, random ticks and dynamite together, so "true"
		// turns all three on and "false" turns all three off; the seed is fixed at 7, and plants
		// and sediment stay off in every test.
		server = ServerFixture.start("level-seed", "7", "level-plants", "false", "level-sediment", "false",
				"fluids", simulation, "random-ticks", simulation, "dynamite", simulation);
		level = server.mainLevel;
		// the test's level changes and checks run on the tick thread, between ticks
		server.events.registerEvent(Event.Type.SERVER_TICK, new ServerEventListener() {
			@Override
			public void onServerTick(ServerTickEvent event) {
				// Each tick event drains every queued task in the order added, so level changes
				// and checks run between ticks rather than alongside them.
				for (Runnable task; (task = tasks.poll()) != null;) {
					task.run();
				}
			}
		}, new JavaPlugin() {
			@Override public void init() {}
			@Override public void destroy() {}
		}, Event.Priority.NORMAL);
	}

	<T> T fromTick(Callable<T> task) throws Exception {
		// The task's value or thrown exception is carried back through the future; get then
		// rethrows a task failure wrapped in ExecutionException, or throws TimeoutException if no
		// tick runs it within 5 seconds, and either fails the test.
		CompletableFuture<T> result = new CompletableFuture<>();
		tasks.add(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(5, TimeUnit.SECONDS);
	}

	void onTick(Runnable task) throws Exception {
		// The Runnable is wrapped as a Callable returning null so it gets the same wait and error
		// reporting as fromTick.
		fromTick(() -> {
			task.run();
			return null;
		});
	}

	/**
	 * The condition is evaluated on the tick thread again and again until it holds; the 15 s limit
	 * is wall-clock time, and a single check can still take up to 5 s inside fromTick.
	 */
	void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (fromTick(condition)) {
				return;
			}
		}
		fail("not within 15 s: " + what);
	}

	void fill(int x0, int y, int z0, int tile) {
		// Covers a 16 by 16 square at one height; for example, fill(4, SURFACE + 8, 4, stone)
		// roofs x and z 4..19.
		for (int x = x0; x < x0 + 16; x++) {
			for (int z = z0; z < z0 + 16; z++) {
				level.setTile(x, y, z, tile);
			}
		}
	}

	int count(int x0, int z0, int tile) {
		int n = 0;
		for (int x = x0; x < x0 + 16; x++) {
			for (int z = z0; z < z0 + 16; z++) {
				// Counts only the SURFACE layer of the same 16 by 16 square, so the result lies
				// between 0 and 256.
				n += level.getTile(x, SURFACE, z) == tile ? 1 : 0;
			}
		}
		return n;
	}

	/** Still water on the surface, set going by a change beside it, as when a player builds there. */
	void pourWater(int x, int z) {
		level.setTile(x, SURFACE + 1, z, Tile.stillwater.id);
		// The water goes in with setTile, and only the glass above it goes in through
		// replaceTileNotify, which is the neighbouring change the doc comment relies on.
		level.replaceTileNotify(x, SURFACE + 2, z, Tile.glass.id, false);
	}

	/** Lights dynamite the way a player breaking it does. */
	void breakDynamite(int x, int z) {
		level.setTile(x, SURFACE + 1, z, Tile.dynamite.id);
		// The dynamite tile is set first so onDestroy finds it at that spot; the second argument
		// is passed as null.
		Tile.dynamite.onDestroy(level, null, x, SURFACE + 1, z);
	}

	@Test
	void waterFlowsIntoTheAirBesideIt() throws Exception {
		start("true");
		onTick(() -> pourWater(20, 20));

		// (21, SURFACE + 1, 20) is the air cell next to the poured water along x; it must turn
		// into the flowing water id, which differs from the still water id.
		until("water flows into the air beside it", () -> level.getTile(21, SURFACE + 1, 20) == Tile.water.id);
	}

	@Test
	void randomTicksTurnGrassInTheDarkToDirtAndLitDirtBesideGrassToGrass() throws Exception {
		start("true");
		onTick(() -> {
			// The stone layer at SURFACE + 8 shades the grass at x and z 4..19.
			fill(4, SURFACE + 8, 4, Tile.stone.id); // a roof
			// The dirt square lies open to the sky, and its edge cells touch grass outside the
			// square.
			fill(40, SURFACE, 40, Tile.dirt.id);
		});

		// A single changed cell out of 256 is enough to pass, since random ticks pick cells at
		// random.
		until("roofed grass turns to dirt", () -> count(4, 4, Tile.dirt.id) > 0);
		until("lit dirt turns to grass", () -> count(40, 40, Tile.grass.id) > 0);
	}

	@Test
	void litDynamiteFallsIsReplicatedAndBlowsAHole() throws Exception {
		start("true");
		try (Client alice = Client.join("alice")) {
			// Lighting the dynamite and reading the last entity happen in one tick task, so the id
			// read is that of the entity just added.
			int id = fromTick(() -> {
				breakDynamite(32, 32);
				return level.entities.get(level.entities.size() - 1).entityId;
			});

			// The replication packet with the new id must carry class id 3, as asserted.
			Packet11EntityReplication added = alice.await(Packet11EntityReplication.class, p -> p.entityLevelId == id);
			assertEquals(3, added.entityClassId);
			// kicked upwards, then pulled back down
			Packet6EntityPosition up = alice.await(Packet6EntityPosition.class, p -> p.id == id && p.y > added.y + 0.1f);
			alice.await(Packet6EntityPosition.class, p -> p.id == id && p.y < up.y);
			// Removal is replicated with the negated entity id.
			alice.await(Packet11EntityReplication.class, p -> p.entityLevelId == -id);
			// The square x, z 26..41 contains the dynamite column at 32, 32; the dynamite sat at
			// SURFACE + 1, so more than 20 air cells at SURFACE means the blast dug into the
			// ground.
			until("the blast has cleared the ground", () -> count(26, 26, 0) > 20);
		}
	}

	@Test
	void placingASpongeRemovesLitDynamiteFromTheClientsToo() throws Exception {
		start("true");
		try (Client alice = Client.join("alice")) {
			int id = fromTick(() -> {
				breakDynamite(32, 32);
				// far from the dynamite, so only the sponge's own sweep removes it
				level.replaceTileNotify(10, SURFACE + 1, 10, Tile.sponge.id, false);
				// The task returns 0 only if the entity list is already empty in the same tick as
				// the sponge placement, and -1 otherwise.
				return level.entities.isEmpty() ? 0 : -1;
			});

			assertEquals(0, id, "dynamite left in the level");
			// Any negative id is accepted here, because this test does not capture the dynamite's
			// id.
			alice.await(Packet11EntityReplication.class, p -> p.entityLevelId < 0);
		}
	}

	@Test
	void anEntityWalkingAlongZOnTheGroundIsRelayedOnEvenTicks() throws Exception {
		start("true");
		try (Client alice = Client.join("alice")) {
			// The walker is built on the level, yet the test still expects its moves to be relayed
			// to the client.
			Wanderer walker = new Wanderer(level); // kept out of the level, so only this test moves it
			until("a step on an even tick that is not a 30th", () -> {
				long tick = VallaBexServer.getTickCount();
				// Odd ticks and multiples of 30 are skipped; for example, tick 60 is skipped and
				// tick 62 is used.
				if (tick % 2 != 0 || tick % 30 == 0) {
					return false;
				}
				// The walker starts 0.005 above the surface, and the downward 0.08 in the move
				// keeps it on the ground while it advances 0.1 along z.
				walker.setPosition(20, SURFACE + 0.005f, 20);
				walker.move(0, -0.08f, 0.1f);
				return true;
			});
			alice.await(Packet6EntityPosition.class, p -> p.id == walker.entityId);
		}
	}

	@Test
	void aRayMeetsABoxOnItsPathAndNamesTheFaceHit() {
		// The box is the unit cube from 0 to 1 on every axis.
		AABB box = new AABB(0, 0, 0, 1, 1, 1);
		Ray alongX = new Ray(-2, 0.5f, 0.5f, 1, 0, 0);
		// The ray starts at x = -2 moving +1 per unit along x, so it reaches the face at x = 0
		// after 3.
		assertEquals(3, box.timeToIntersect(alongX));
		// The three rays enter through three different faces, and the test expects three distinct
		// codes as written.
		assertEquals(12, box.getHitAxis(alongX));
		assertEquals(3, box.getHitAxis(new Ray(0.5f, 3, 0.5f, 0, -1, 0)));
		assertEquals(48, box.getHitAxis(new Ray(0.5f, 0.5f, -3, 0, 0, 1)));
		// At y = 5 the ray misses the box's 0..1 height, and a miss is reported as positive
		// infinity.
		assertEquals(Float.POSITIVE_INFINITY, box.timeToIntersect(new Ray(-2, 5, 0.5f, 1, 0, 0)), "passes above");
	}

	@Test
	void settingsSwitchFluidsRandomTicksAndDynamiteOff() throws Exception {
		start("false");
		onTick(() -> {
			fill(4, SURFACE + 8, 4, Tile.stone.id);
			pourWater(40, 40);
			breakDynamite(50, 20);
		});
		// The target is taken before waiting, so the checks below run at least 50 ticks after the
		// setup task.
		long end = VallaBexServer.getTickCount() + 50;
		until("50 ticks", () -> VallaBexServer.getTickCount() >= end);

		assertEquals(0, (int) fromTick(() -> count(4, 4, Tile.dirt.id)), "roofed grass turned to dirt");
		// The air cell beside the water, x 41, must still be air.
		assertEquals(0, (int) fromTick(() -> level.getTile(41, SURFACE + 1, 40)), "water flowed");
		// With dynamite switched on, breaking it adds a DynamiteEntity, as the earlier tests show;
		// here none may appear.
		assertFalse(fromTick(() -> level.entities.stream().anyMatch(e -> e instanceof DynamiteEntity)), "dynamite lit");
	}
}
