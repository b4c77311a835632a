/*
 * A player joins, gets the level and its spawn, and the others see the join.
 */
package com.vallabex.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallabex.game.ServerFixture.Client;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JoinTest {
	VallaBexServer server;

	@AfterEach
	void stop() {
		server.shutdown();
	}

	@Test
	void joiningPlayerGetsLevelAndOthersSeeIt() throws Exception {
		server = ServerFixture.start();
		try (Client alice = Client.join("alice")) {
			// Joined by hand instead of through Client.join, so each step of the join can be
			// awaited in order.
			Client bob = new Client();
			bob.sendPacket(new Packet0Identify("bob", ""));
			// The server answers an identify with its own Packet0Identify carrying the server
			// name.
			bob.await(Packet0Identify.class, p -> p.username.equals(VallaBexServer.serverName));
			Packet4LevelFlush flush = bob.await(Packet4LevelFlush.class, p -> true);
			assertEquals(64, flush.width);
			// A player's own spawn arrives with id 0 and closes the level transfer.
			bob.await(Packet5PlayerSpawn.class, p -> p.id == 0);
			alice.awaitChat("bob has joined the game.");
			alice.await(Packet5PlayerSpawn.class, p -> p.name.equals("bob"));
			assertEquals(2, VallaBexServer.getHandlers().size());
			// Closed by hand, because only alice is inside the try-with-resources.
			bob.close();
		}
	}
}
