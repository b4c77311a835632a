package com.vallabex.game.net;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.api.event.PlayerChatEvent;
import com.vallabex.game.api.event.PlayerCheatEvent;
import com.vallabex.game.api.event.PlayerConnectEvent;
import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerJoinEvent;
import com.vallabex.game.api.event.PlayerPositionEvent;
import com.vallabex.game.api.event.PlayerSpawnEvent;
import com.vallabex.game.api.event.PlayerTeleportEvent;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet2LevelInit;
import com.vallabex.game.net.packet.Packet3LevelDataChunk;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import unnamed.BlockPalette;
import unnamed.EntityRegistry;
import unnamed.LevelIO;
import unnamed.PhysicsEntity;
import unnamed.ServerLevel;
import unnamed.Sign;

public class ServerHandler extends NetworkHandler implements Runnable {
	private static int LAG_COMPENSATION = 3;

	private VallaBexServer server;
	boolean connected = true;
	boolean isVerified = false;
	boolean candequeue = false;
	boolean isvalid = false;
	private Thread sendThread;

	private ServerLevel level;
	public float x, y, z, xrot, yrot;
	private int id;
	private String userName;
	private Random random = new Random();
	private long lastChange = 0;
	private int lastChangeCount = 0;
	private int lagCompensation = 0;
	char playerColor = 'f';
	BlockingQueue<Packet> packetQueue = new LinkedBlockingQueue<Packet>();
	public boolean isAdmin = false;

	public ServerHandler(Socket socket, VallaBexServer server) throws IOException {
		super(socket);
		this.server = server;
		if (!this.server.events.dispatchEvent(new PlayerConnectEvent(this))) this.disconnect();
	}

	public int getID() {
		return this.id;
	}

	static char[] PLAYER_COLORS = {'1', '2', '3', '4', '5', '6', '7', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static char computePlayerColor(String name) {
		byte[] bytes;
		try {
			bytes = name.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 'f';
		}
		int len = bytes.length;
		int rem = 1 - len % 2;
		int sum = 0;
		for (int i = 0; i < len; i++) {
			byte b = bytes[i];
			int j = len - (i + 1) + rem;
			j = j % 4;
			if (j >= 2) {
				sum -= b;
			} else {
				sum += b;
			}
		}
		int s = sum % PLAYER_COLORS.length;
		if (s < 0) {
			s = PLAYER_COLORS.length + s;
		}
		return PLAYER_COLORS[s];
	}

	private void createSendThread() {
		if (sendThread == null) {
			candequeue = true;
			sendThread = new Thread() {
				@Override
				public final void run() {
					emptyQueue();
				}
			};
			sendThread.start();
		}
	}

	private void destroySendThread() {
		if (sendThread != null) {
			candequeue = false;
			try {
				sendThread.interrupt();
				sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendThread = null;
		}
	}

	@SuppressWarnings("resource")
	private void sendLevelData(ServerLevel level) throws IOException {
		this.destroySendThread();
		Packet5PlayerSpawn despawn = new Packet5PlayerSpawn(-id, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, userName);
		server.events.dispatchEvent(new PlayerSpawnEvent(this, despawn));
		VallaBexServer.relayToLevel(despawn, this, this.level);
		this.level = level;
		this.id = this.level.nextId();
		super.sendPacket(new Packet2LevelInit());
		byte[] levelData = this.level.blocks;
		ByteArrayOutputStream levelOs = new ByteArrayOutputStream();
		DataOutputStream gs = new DataOutputStream(new GZIPOutputStream(levelOs));
		gs.write(levelData);
		gs.close();
		levelOs.close();
		levelData = levelOs.toByteArray();
		int len = levelData.length;
		ByteArrayInputStream inStream = new ByteArrayInputStream(levelData);
		while (len > 0) {
			byte[] chunk = new byte[Math.min(1024 * 4, inStream.available())];
			inStream.read(chunk);
			len -= chunk.length;
			byte progress = (byte) (100 - (len * 100 / levelData.length));
			super.sendPacket(new Packet3LevelDataChunk(chunk, progress));
		}
		super.sendPacket(new Packet4LevelFlush(this.level.width, this.level.height, this.level.length, 32, this.level.seed, this.level.hasBounds));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		float spawnX = Float.NaN;
		float spawnY = Float.NaN;
		float spawnZ = Float.NaN;
		float xr = Float.NaN;
		float yr = Float.NaN;
		if (this.level.spawnSet) {
			spawnX = this.level.spawnX;
			spawnY = this.level.spawnY;
			spawnZ = this.level.spawnZ;
			xr = this.level.spawnYaw;
			yr = this.level.spawnPitch;
		}
		this.sendPacket(new Packet5PlayerSpawn(0, spawnX, spawnY, spawnZ, xr, yr, this.userName));
		Packet5PlayerSpawn spawn = new Packet5PlayerSpawn(this.id, spawnX, spawnY, spawnZ, xr, yr, this.userName);
		VallaBexServer.relayToLevel(spawn, this, this.level);
		server.events.dispatchEvent(new PlayerSpawnEvent(this, spawn));
		for (ServerHandler p : VallaBexServer.getHandlers()) {
			if (p.level == this.level && p != this) {
				this.sendPacket(new Packet5PlayerSpawn(p.id, p.x, p.y, p.z, p.xrot, p.yrot, p.userName));
			}
		}
		for (PhysicsEntity e : this.level.entities) {
			this.sendPacket(new Packet11EntityReplication(e));
		}
		this.createSendThread();
	}

	public void disconnect(String reason) {
		VallaBexServer.logger.info("Client disconnected: " + reason);
		try {
			super.sendPacket(new Packet10Disconnect(reason));
			Thread.sleep(500);
		} catch (Exception e) {}
		this.disconnect();
	}

	@Override
	public void disconnect() {
		if (connected) {
			this.connected = false;
			this.server.events.dispatchEvent(new PlayerDisconnectEvent(this));
			VallaBexServer.removeHandler(this);
			super.disconnect();
			if (Thread.currentThread() != sendThread) this.destroySendThread();
			VallaBexServer.relayToLevel(new Packet5PlayerSpawn(-id, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, userName), this, level);
			VallaBexServer.logger.info(this.userName + " has disconnected.");
			if (this.isVerified) VallaBexServer.broadcast(new Packet9Chat("&e" + this.userName + " has left the game."), null);
		}
	}

	public void emptyQueue() {
		try {
			while (this.connected && this.server.running) {
				if (!candequeue) return;
				Packet p = packetQueue.take();
				super.sendPacket(p);
			}
		} catch (IOException e) {
			e.printStackTrace();
			disconnect("Packet send error");
		} catch (InterruptedException e) {
			if (!candequeue) return;
			e.printStackTrace();
			disconnect("Interrupted during read");
		}
	}

	@Override
	public void handlePacket(Packet0Identify packet) {
		try {
			super.sendPacket(new Packet0Identify(VallaBexServer.serverName, VallaBexServer.serverMotd));
			this.userName = packet.username;
			if (VallaBexServer.getHandlers().size() >= VallaBexServer.maxPlayers) {
				this.disconnect("Server full!");
				return;
			}
			if (packet.protocolVersion > 5) {
				this.disconnect("Your client is too new!");
				return;
			}
			if (packet.protocolVersion < 5) {
				this.disconnect("Your client is too old!");
				return;
			}
			if (!this.verify(packet)) {
				this.disconnect("Unable to verify user");
				return;
			}
			if (this.server.bans.contains(this.userName.toLowerCase())) {
				this.disconnect("You have been banned!");
				return;
			}
			for (ServerHandler s : VallaBexServer.getHandlers()) {
				if (s.getPlayerName().equalsIgnoreCase(this.userName)) {
					s.disconnect("Another player joined with your name!");
					break;
				}
			}
			playerColor = computePlayerColor(userName);
			this.isVerified = true;
			this.level = this.server.mainLevel;
			this.socket.setSoTimeout(20000);
			this.id = this.level.nextId();
			VallaBexServer.addHandler(this);
			VallaBexServer.broadcast(new Packet9Chat("&e" + this.userName + " has joined the game."), null);
			VallaBexServer.logger.info(this.userName + " verified, joining");
			if (!this.server.events.dispatchEvent(new PlayerJoinEvent(this))) {
				this.disconnect();
				return;
			}
			isAdmin = this.server.admins.contains(userName.toLowerCase());
			this.sendLevelData(this.level);
			this.server.serverThread.interrupt();
		} catch (IOException e) {
			this.disconnect("Error during handshake");
			e.printStackTrace();
		}
	}

	private boolean isLocal() {
		return (this.socket.getInetAddress().isLoopbackAddress() || socket.getInetAddress().isSiteLocalAddress());
	}

	private boolean verify(Packet0Identify packet) {
		if (VallaBexServer.verifyNames && (VallaBexServer.publicServer || !this.isLocal())) return LevelIO.sha256Hex(VallaBexServer.salt.trim() + packet.username.trim() + VallaBexServer.salt.trim()).equalsIgnoreCase(packet.mppass.trim().replace("\u0000", "").trim());
		return true;
	}

	@Override
	public void handlePacket(Packet8SetTile packet) {
		if (!this.isInLevel(packet.x, packet.y, packet.z)) {
			return;
		}
		if (lastChange > System.currentTimeMillis() - 50) {
			// possible cheat or client lag
			lagCompensation++;
			if (lagCompensation >= LAG_COMPENSATION) {
				if (server.events.dispatchEvent(new PlayerCheatEvent(this, PlayerCheatEvent.CheatType.BLOCK_SPEED, new Object[]{packet}))) {
					sendPacket(new Packet9Chat(ChatColor.RED + "You are clicking too fast! Slow down!"));
					if (lastChangeCount <= 0) VallaBexServer.logger.info(userName + " CHEATED: Clicking too fast");
					// resend the current tile
					packet.id = (byte) this.level.getTile(packet.x, packet.y, packet.z);
					this.sendPacket(packet);
					lastChange = System.currentTimeMillis() - 950;
					++lastChangeCount;
					return;
				}
			}
		} else {
			lagCompensation = 0;
		}
		lastChangeCount = 0;
		lastChange = System.currentTimeMillis();
		int oldId = this.level.getTile(packet.x, packet.y, packet.z);
		boolean allowed = BlockPalette.allowedTileIds.contains((int) packet.id);
		if (allowed) {
			if (this.getSquareDistance(packet.x, packet.y, packet.z) < 90.0F) {
				// within reach
			} else {
				// distance cheat detection
				if (server.events.dispatchEvent(new PlayerCheatEvent(this, PlayerCheatEvent.CheatType.BLOCK_DISTANCE, new Object[]{packet}))) {
					this.cheatDetect("Distance");
					return;
				}
			}
		} else {
			// tile type not allowed
			if (server.events.dispatchEvent(new PlayerCheatEvent(this, PlayerCheatEvent.CheatType.BLOCK_TYPE, new Object[]{packet}))) {
				sendPacket(new Packet9Chat(ChatColor.RED + "You cannot place this!"));
				// resend the current tile
				packet.id = (byte) oldId;
				this.sendPacket(packet);
			}
			return;
		}
		if (!server.events.dispatchEvent(new BlockChangeEvent(this, this.getLevel(), packet.x, packet.y, packet.z, oldId, packet.id))) {
			packet.id = (byte) this.level.getTile(packet.x, packet.y, packet.z);
			sendPacket(packet);
			return;
		}
		if (packet.id >= 0 && packet.id < Tile.tiles.length) {
			boolean knownOld = oldId >= 0 && oldId < Tile.tiles.length;
			if (packet.id != 0 || (knownOld && Tile.tiles[oldId] != null && Tile.tiles[oldId].canBreak())) {
				if (packet.id == 0) {
					Tile t = knownOld ? Tile.tiles[oldId] : null;
					if (t != null) {
						t.onDestroy(this.level, null, packet.x, packet.y, packet.z);
					}
				}
				this.level.replaceTileNotify(packet.x, packet.y, packet.z, packet.id, false);
				packet.id = (byte) this.level.getTile(packet.x, packet.y, packet.z);
			} else {
				packet.id = (byte) this.level.getTile(packet.x, packet.y, packet.z);
				sendPacket(packet);
				return;
			}
		}else{
			packet.id = (byte) this.level.getTile(packet.x, packet.y, packet.z);
			sendPacket(packet);
			return;
		}
		VallaBexServer.relayToLevel(packet, this, level);
	}

	public void cheatDetect(String reason) {
		VallaBexServer.broadcast(new Packet9Chat(ChatColor.YELLOW + userName + " has been disconnected for cheating: " + reason), this);
		VallaBexServer.logger.info(userName + " CHEATED: " + reason);
		disconnect("Cheat Detect: " + reason);
	}

	private boolean isInLevel(int cx, int cy, int cz) {
		return this.level != null
				&& cx >= 0 && cx < this.level.width
				&& cy >= 0 && cy < this.level.height
				&& cz >= 0 && cz < this.level.length;
	}

	public float getSquareDistance(int cx, int cy, int cz) {
		float dx = cx - this.x;
		float dy = cy - this.y;
		float dz = cz - this.z;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public void handlePacket(Packet9Chat packet) {
		if (!this.isVerified) return;
		if (packet.message.startsWith("/")) {
			this.server.handleCommand(packet.message.substring(1), this);
		} else {
			if (server.events.dispatchEvent(new PlayerChatEvent(this, packet.message))) {
				VallaBexServer.logger.info(userName + " CHATTED: " + packet.message);
				if (VallaBexServer.colorNames) packet.message = "<&" + playerColor + userName + "&f> " + packet.message;
				else packet.message = "<" + userName + "> " + packet.message;
				VallaBexServer.broadcast(packet, null);
			}
		}
	}

	@Override
	public void handlePacket(Packet6EntityPosition packet) {
		if (server.events.dispatchEvent(new PlayerPositionEvent(this, packet))) {
			this.x = packet.x;
			this.y = packet.y;
			this.z = packet.z;
			this.xrot = packet.xrot;
			this.yrot = packet.yrot;
			packet.id = this.id;
			VallaBexServer.relayToLevel(packet, this, level);
		} else {
			sendPacket(new Packet6EntityPosition(0, x, y, z, xrot, yrot));
		}
	}

	@Override
	public void handlePacket(Packet7EntityTeleport packet) {
		if (server.events.dispatchEvent(new PlayerTeleportEvent(this, packet))) {
			this.x = random.nextInt(this.level.width - 1);
			this.y = this.level.height + 32;
			this.z = random.nextInt(this.level.length - 1);
			this.xrot = packet.xrot;
			this.yrot = packet.yrot;
			packet.x = this.x;
			packet.y = this.y;
			packet.z = this.z;
			packet.id = 0;
			this.sendPacket(packet);
			VallaBexServer.relayToLevel(new Packet7EntityTeleport(this.id, this.x, this.y, this.z, packet.xrot, packet.yrot), this, level);
		}
	}

	@Override
	public void handlePacket(Packet11EntityReplication packet) {
		if (packet.entityClassId == EntityRegistry.idOfClass(Sign.class)) {
			PhysicsEntity e = EntityRegistry.create(packet.entityClassId, level);
			e.x = packet.x;
			e.y = packet.y;
			e.z = packet.z;
			e.velocityX = packet.xd;
			e.velocityY = packet.yd;
			e.velocityZ = packet.zd;
			e.yaw = packet.rotx;
			e.pitch = packet.roty;
			e.onGround = packet.onGround;
			e.readData(packet.xt);
			level.addEntity(e);
		} else {
			disconnect("Client tried to send entity replication for non replicable entity");
		}
	}

	@Override
	public void sendPacket(Packet packet) {
		packetQueue.add(packet);
	}

	public void run() {
		try {
			while (this.server.running) {
				if (!this.connected) {
					break;
				}
				byte packetType = in.readByte();
				if (!isvalid) VallaBexServer.logger.info("Incoming connection from " + this.socket.getInetAddress().toString());
				isvalid = true;
				Packet packet = Packet.opToPacket.get(packetType);
				if (packet != null) {
					packet.cloneTypeOnly().onIncoming(in, this);
					continue;
				}
				System.out.printf("Invalid opcode: %d! Disconnecting!\n", packetType);
				this.disconnect("Invalid opcode " + packetType);
			}
		} catch (IOException e) {
			if (isvalid) {
				e.printStackTrace();
				this.disconnect(e.getClass().getName());
			}
		}
	}

	public String getPlayerName() {
		return this.userName;
	}

	public void tpTo(float x, float y, float z, float xrot, float yrot) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.xrot = xrot;
		this.yrot = yrot;
		this.sendPacket(new Packet7EntityTeleport(0, x, y, z, this.xrot, this.yrot));
		VallaBexServer.relayToLevel(new Packet7EntityTeleport(this.id, x, y, z, this.xrot, this.yrot), this, this.level);
	}

	public Level getLevel() {
		return new Level(level);
	}

	public String getFullPlayerName() {
		return getPlayerName();
	}

	public void setLevel(Level level, String username, String mppass) {
		try {
			sendPacket(new Packet0Identify(username, mppass));
			sendLevelData(level.baseClass);
		} catch (IOException e) {
			disconnect("Error while joining level");
			e.printStackTrace();
		}
	}

	public ArrayList<Integer> getAllowedBlocks() {
		return BlockPalette.allowedTileIds;
	}
}
