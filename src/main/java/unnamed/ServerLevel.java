/*
 * Server-side level that takes over a base level's storage and adds server event dispatch and
 * network broadcasts to tile and entity changes. Tile writes go through setTileWithEvent, which
 * can let a BlockChangeEvent cancel the write and then sends a Packet8SetTile. replaceTileNotify
 * wraps that write with onRemove, neighbour notification and onPlace. tick runs entity ticks,
 * random tile ticks and a bounded pass over the fluid queue, which setFluidTile fills with flat
 * block indices. Entity additions and removals broadcast Packet11EntityReplication, and a removal
 * is signalled by a negative entity id.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet8SetTile;

import java.util.Iterator;

public class ServerLevel extends Level3 {
    
    /**
     * Assigns the original level's storage references to this instance instead of regenerating the
     * level, so both objects refer to the same arrays and collections.
     */
    public ServerLevel(Level3 original) {
        this.blocks = original.blocks;
        this.scheduler = original.scheduler;
        this.entities = original.entities;
        this.idCounter = original.idCounter;
        // Each entity is pointed at this level so that its later callbacks reach the server
        // overrides rather than the original level.
        Iterator<PhysicsEntity> iterator = entities.iterator();
        while(iterator.hasNext()) {
            iterator.next().level=this;
        }
        this.fluidQueue = original.fluidQueue;
        this.height = original.height;
        this.width = original.width;
        this.length = original.length;
        this.lightDepths = original.lightDepths;
        this.tileEntities = original.tileEntities;
        for (Object tileEntity : tileEntities) {
        }
        this.player = original.player;
        this.random = original.random;
        this.seed = original.seed;
        this.spawnSet = original.spawnSet;
        this.spawnYaw = original.spawnYaw;
        this.spawnPitch = original.spawnPitch;
        this.spawnX = original.spawnX;
        this.spawnY = original.spawnY;
        this.spawnZ = original.spawnZ;
        this.hasBounds = original.hasBounds;
    }

    public ServerLevel(GenProperties genProperties,
            LevelSource levelDataSource) {
        super(genProperties, levelDataSource);
    }
    
    @Override
    public final void tick() {
        // The size is read again on every pass, so entities appended during a tick are also ticked
        // in that same loop.
        for (int idx = 0; idx < this.entities.size(); ++idx) {
            this.entities.get(idx).tick();
        }
        if (VallaBexServer.randomTicksEnabled) {
            // The count is max(614400, randomTickSpeed * volume) >> 13, so at least 75 tiles are
            // sampled per tick; with randomTickSpeed 1, a 256x64x256 level gives 4194304 >> 13 =
            // 512.
            for (int cnt = Math.max(614400, randomTickSpeed * (this.width * this.length * this.height)) >> 13, idx = 0; idx < cnt; ++idx) {
                int tileRandY;
                int tileRandZ;
                int tileRandX = this.random.nextInt(this.width);
                int tileID = this.getTile(tileRandX, tileRandY = this.random.nextInt(this.height), tileRandZ = this.random.nextInt(this.length));
                // Random positions whose tile is not marked in Tile.canTick are skipped, so no
                // tick method is called for them.
                if (!Tile.canTick[tileID]) {
                    continue;
                }
                Tile.tiles[tileID].tick(this, tileRandX, tileRandY, tileRandZ);
            }
        }
        // The count is fixed before the loop, so entries put back on the queue during this pass
        // are not handled again until the next tick.
        int cnt = Math.min(8192, this.fluidQueue.size());
        while (cnt-- > 0) {
            Integer key;
            short y;
            short z;
            short x;
            if ((key = this.fluidQueue.remove(0)) == null) break;
            // index layout: x + width * (z + length * y)
            y = (short) (key / this.length / this.width);
            // Worked example with width 4 and length 3: key 29 gives y = 29/3/4 = 2, z = 29/4 -
            // 3*2 = 1 and x = 29 - 4*(1 + 3*2) = 1.
            z = (short) (key / this.width - this.length * y);
            x = (short) (key - this.width * (z + this.length * y));
            byte tileID = this.blocks[key];
            Tile tile = Tile.tiles[tileID];
            if (tile == null) continue;
            // A fluid flows only on ticks divisible by its flow divider; on other ticks the key
            // goes to the back of the queue to be tried again later.
            if (VallaBexServer.getTickCount() % tile.getFlowDivider() == 0L) {
                tile.flow(this, x, y, z);
                continue;
            }
            this.fluidQueue.add(key);
        }
    }
    
    @Override
    public final boolean setFluidTile(int x, int y, int z, int tileType) {
        if (!VallaBexServer.fluidsEnabled) {
            return false;
        }
        // Out-of-range coordinates return false before anything is written or queued.
        if (x < this.width && y < this.height && z < this.length && x >= 0 && y >= 0 && z >= 0) {
            this.setTileDirect(x, y, z, tileType);
            // The queue holds at most 8192 entries; when it is full the tile is still written but
            // not queued, and the method returns true.
            if (this.fluidQueue.size() < 8192) {
                this.fluidQueue.add(x + this.width * (z + this.length * y));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Fires a BlockChangeEvent and returns false if it is cancelled. It then writes through
     * super.setTile without sending a packet and calls neighbour notification, onRemove for the
     * old tile and onPlace for the new one, skipping id 0.
     */
    private boolean applyTileChange(int x, int y, int z, int tileId) {
        int oldTileId = this.getTile(x, y, z);
        if (!VallaBexServer.instance.events.dispatchEvent(new BlockChangeEvent(null, new Level(this), x, y, z, oldTileId, tileId))) return false;
        if (super.setTile(x, y, z, tileId)) {
            this.notifyNeighbours(x, y, z, tileId);
            if (oldTileId != 0) {
                Tile.tiles[oldTileId].onRemove(this, x, y, z);
            }
            if (tileId != 0) {
                Tile.tiles[tileId].onPlace(this, x, y, z);
            }
            return true;
        }
        return false;
    }

    /**
     * The old id is read before the write so that onRemove is called on the tile that was actually
     * replaced; the neighbour and place hooks run only if the write succeeded.
     */
    public final boolean replaceTileNotify(int x, int y, int z, int newTileId, boolean isUserInduced) {
        int oldTileId = this.getTile(x, y, z);
        boolean success;
        if (success = this.setTileWithEvent(x, y, z, newTileId, isUserInduced)) {
            Tile oldTile;
            if ((oldTile = Tile.tiles[oldTileId]) != null) {
                oldTile.onRemove(this, x, y, z);
            }
            this.notifyNeighbours(x, y, z, newTileId);
            Tile newTile;
            if ((newTile = Tile.tiles[newTileId]) != null) {
                newTile.onPlace(this, x, y, z);
            }
        }
        return success;
    }

    /**
     * Plain setTile always counts as user-induced, so every write through it can be cancelled by
     * an event handler.
     */
    @Override
    public final boolean setTile(int x, int y, int z, int tileID) {
        return this.setTileWithEvent(x, y, z, tileID, true);
    }

    private boolean setTileDirect(int x, int y, int z, int tileID) {
        return this.applyTileChange(x, y, z, tileID);
    }
    
    /**
     * When isUserInduced is false, no event is dispatched and the write cannot be cancelled. The
     * packet is broadcast only when super.setTile reports a successful write.
     */
    public final boolean setTileWithEvent(int x, int y, int z, int newTileId, boolean isUserInduced) {
        if (isUserInduced) {
            int oldTileId = this.getTile(x, y, z);
            BlockChangeEvent blockChangeEvent = new BlockChangeEvent(null, new Level(this), x, y, z, oldTileId, newTileId);
            if (!VallaBexServer.instance.events.dispatchEvent(blockChangeEvent)) return false;
        }
        if (super.setTile(x, y, z, newTileId)) {
            VallaBexServer.relayToLevel(new Packet8SetTile((byte) newTileId, (short) x, (short) y, (short) z), null, this);
            return true;
        }
        return false;
    }

    @Override
    public final boolean setTileAndUpdate(int x, int y, int z, int tileId) {
        return this.replaceTileNotify(x, y, z, tileId, true);
    }
    
    /**
     * Locking entities keeps the add and the eviction together. Eviction removes the oldest
     * entries from index 0 until the count fits maxEntities, and each evicted entity gets a
     * negative id and is broadcast as removed.
     */
    @Override
    public final boolean addEntity(PhysicsEntity physicsEntity) {
        synchronized(entities) {
            if (super.addEntity(physicsEntity)) {
                VallaBexServer.relayToLevel(new Packet11EntityReplication(physicsEntity), null, this);
                while (entities.size() > VallaBexServer.maxEntities) {
                    PhysicsEntity removed = entities.remove(0);
                    removed.entityId = - (Math.abs(removed.entityId));
                    VallaBexServer.relayToLevel(new Packet11EntityReplication(removed), null, this);
                }
                return true;
            }
            return false;
        }
    }
    
    @Override
    public final synchronized boolean removeEntity(PhysicsEntity physicsEntity) {
        synchronized(entities) {
            if (!super.removeEntity(physicsEntity)) return false;
            physicsEntity.entityId = - (Math.abs(physicsEntity.entityId));
            VallaBexServer.relayToLevel(new Packet11EntityReplication(physicsEntity), null, this);
            return true;
        }
    }
    
}
