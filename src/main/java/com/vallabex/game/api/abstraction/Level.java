/*
 * Wraps a ServerLevel for plugins and forwards almost every call to it. Several methods hold it as
 * a Level3 so they can read and write its fields directly. The dimensions and the block array are
 * captured when the wrapper is built. Equality is by identity of the wrapped level, so two
 * wrappers around the same level compare equal.
 */
package com.vallabex.game.api.abstraction;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.Level3;
import unnamed.PhysicsEntity;
import unnamed.ServerLevel;

/**
 * The class Level represents a level, with some methods to manipulate it.
 */
public final class Level extends Abstraction<ServerLevel> {
	/**
	 * The Level's height, in blocks
	 */
    public final short height;
    
    /**
     * The Level's width, in blocks
     */
    public final short width;
    
    /**
     * The Level's length, in blocks
     */
    public final short length;
    
    /**
     * The Level's block array
     */
    public byte[] blocks;

    /**
     * The Level's name
     */
    public String name;

    /**
     * Creates a Level from a ServerLevel.
     * @param base The ServerLevel to wrap
     */
    public Level(ServerLevel base) {
    	super(base);
    	// The dimensions are read once, at construction. blocks points at whatever array
    	// base.blocks held then, so writes into that array show up here, but a later replacement
    	// of the array in base does not.
    	this.height = base.height;
        this.width = base.width;
        this.length = base.length;
        this.blocks = base.blocks;
    }

    /**
     * Creates a Level from generation properties.
     * @param genProperties The properties used to generate the map
     * @param server The Server used to create the level
     */
    public Level(GenProperties genProperties, Server server) {
    	// The new level is generated with the server's levelGenerator from the given properties.
    	this(new ServerLevel(genProperties, server.baseClass.levelGenerator));

    }

    /**
     * Check if a tile is free in this level.
     * @param x The tile's x ordinate.
     * @param y The tile's y ordinate.
     * @param z The tile's z ordinate.
     * @return If it is empty or not.
     */
    public final boolean isFree(float x, float y, float z) {
    	Level3 b = baseClass;
    	// The int casts truncate toward zero, so -0.5 becomes 0, not -1.
    	int tile = b.getTile((int)x, (int)y, (int)z);
        // The spot counts as free when the id has no registered Tile or when that tile has no
        // bounding box.
        return Tile.tiles[tile] == null || Tile.tiles[tile].getTileAABB(b, (int)x, (int)y, (int)z) == null;
    }

    /**
	 * Check if a tile is free in this level.
	 * @param x The tile's x ordinate.
	 * @param y The tile's y ordinate.
	 * @param z The tile's z ordinate.
	 * @return If it is empty or not.
	 */
    public final boolean isFree(int x, int y, int z) {
    	// Unlike the float overload, this leaves the whole emptiness test to the level.
    	return baseClass.isEmptyAt(x, y, z);
    }
    
    /**
     * Check if an AABB is free in this level.
     * @param aabb The AABB to use
     * @return If it is empty or not
     */
    public final boolean isFree(AABB aabb) {
    	Level3 b = baseClass;
        AABB abb = aabb;
        // Taking the floor of the lower bound and the ceiling of the upper bound covers every cell
        // the box touches. For example, y0=1.2 and y1=2.0 scan only y=1, while y1=2.1 also scans
        // y=2.
        for (int y = (int)Math.floor(abb.y0); y < Math.ceil(abb.y1); y++) {
            for (int z = (int)Math.floor(abb.z0); z < Math.ceil(abb.z1); z++) {
                for (int x = (int)Math.floor(abb.x0); x < Math.ceil(abb.x1); x++) {
                	int tile = b.getTile(x, y, z);
                    // Tiles without a bounding box are skipped, and a tile blocks only when its
                    // box actually collides with the given one.
                    if (Tile.tiles[tile] != null && Tile.tiles[tile].getTileAABB(b, x, y, z) != null
                            && (Tile.tiles[tile].getTileAABB(b, x, y, z)).collides(abb)) {
                        // Returns at the first colliding tile found.
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Tick the level.
     */
    public final void tick() {
    	baseClass.tick();
    }
    
    /**
     * Set the level's spawn location.
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @param yaw The yaw to face
     * @param pitch The pitch to face
     */
    public final void setSpawn(float x, float y, float z, float yaw, float pitch) {
    	Level3 b = baseClass;
        // spawnSet is the flag that moveToSpawn checks before moving an entity.
        b.spawnSet = true;
        b.spawnX = x;
        b.spawnY = y;
        b.spawnZ = z;
        b.spawnYaw = yaw;
        b.spawnPitch = pitch;
    }
    
    /**
     * Move an entity to the spawn point, if one has been set.
     * @param e The entity to move
     */
    public final void moveToSpawn(PhysicsEntity e) {
    	Level3 b = baseClass;
        // The entity is left where it is unless spawnSet is set.
        if (b.spawnSet) {
        	e.setPosition(b.spawnX, b.spawnY, b.spawnZ);
        	e.yaw = b.spawnYaw;
        	e.pitch = b.spawnPitch;
        }
    }

    /**
     * Recalculate the light level.
     */
    public final void calculateLightColumns() {
    	baseClass.calcLightDepths();
    }
    
    /**
     * Create an explosion at POINT(x,y,z) with POWER(radius).
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @param power The radius
     */
    public final void explode(float x, float y, float z, float power) {
    	baseClass.explode(x, y, z, power);
    }
    
    /**
     * Try to grow a tree.
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @return Whether or not a tree was actually grown
     */
    public final boolean tryGenTree(int x, int y, int z) {
    	return baseClass.growTree(x, y, z);
    }
    
    /**
     * Update a column's light level.
     * @param x The x ordinate
     * @param z The z ordinate
     */
    public final void updateLightColumn(int x, int z) {
    	baseClass.calcLightDepth(x, z);
    }
    
    /**
     * Check if a tile is lit.
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @return Whether or not it is lit
     */
    public final boolean isLit(int x, int y, int z) {
    	return baseClass.canSeeSky(x, y, z);
    }
    
    /**
     * Dispose all resources this Level uses. Do not use after using this method.
     */
    public final void dispose() {
    	baseClass.clearTileEntities();
    }
    
    /**
     * Get the tile at a location
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @return The tile at POINT(x,y,z)
     */
    public final int getTile(int x, int y, int z) {
    	return baseClass.getTile(x, y, z);
    }
    
    /**
     * Set a tile in the level, but don't update
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @param type The type of tile to set it to
     * @return If we were successful or not
     */
    public final boolean setTileNoNotify(int x, int y, int z, int type, boolean base) {
    	// Forwards without the type check that setTile performs.
    	return baseClass.setTileWithEvent(x, y, z, type, base);
    }
    
    /**
     * Set a tile. Invalid blocks will be rejected.
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @param type The type to set it to
     * @return If we were successful or not
     */
    public final boolean setTile(int x, int y, int z, int type, boolean base) {
    	// Type 0 always passes. Any other type must index a non-null entry of Tile.tiles, so a
    	// negative id or one equal to Tile.tiles.length is rejected before it reaches the level.
    	if (type != 0 && (type < 0 || Tile.tiles.length <= type || Tile.tiles[type] == null)) {
            return false;
        }
    	return baseClass.replaceTileNotify(x, y, z, type, base);
    }
    
    /**
     * @see {@link Level#setTileNoNotify(int, int, int, int, boolean)}
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @param type The type of tile to set it to
     * @return If we were successful or not
     */
    public final boolean setTileNoNotify(int x, int y, int z, int type) {
    	// Passes true as base.
    	return setTileNoNotify(x, y, z, type, true);
    }
    
    /**
     * @see {@link Level#setTile(int, int, int, int, boolean)}
     * @param x The x ordinate
     * @param y The y ordinate
     * @param z The z ordinate
     * @param type The type of tile to set it to
     * @return If we were successful or not
     */
    public final boolean setTile(int x, int y, int z, int type) {
    	// Passes true as base.
    	return setTile(x, y, z, type, true);
    }
    
    public final ArrayList<AABB> getSurroundingAABBs(AABB aabb, int witheps) {
    	return baseClass.getCubes(aabb, witheps);
    }

    public final void clearBadBlocks() {
    	baseClass.removeInvalidTiles();
    }
    
    public final boolean isBlockOpaque(int x, int y, int z) {
    	return baseClass.isOpaqueAt(x, y, z);
    }

    public final Collection<AABB> getSurroundingRenderAABBs(AABB aabb, int eps) {
        Level3 l = baseClass;
        AABB abb = aabb;
        if (eps != 0) {
        	// The box grows by eps before the scan, and eps 0 leaves it unchanged.
        	abb = abb.grow(eps);
        }
        // collisionBoxes belongs to the underlying level and is cleared on every call, so the
        // returned collection is overwritten by the next call; copy it to keep it.
        l.collisionBoxes.clear();
        // The lower bounds are truncated by the int cast and the upper bounds are compared as
        // floats. For example, x0=1.5 and x1=3.2 scan x=1, 2 and 3.
        for (int x = (int)abb.x0; x < abb.x1; x++) {
            for (int y = (int)abb.y0; y < abb.y1; y++) {
                for (int z = (int)abb.z0; z < abb.z1; z++) {
                	int tile;
                    // When hasBounds is set, a cell outside the x or z range, or below y=0, adds a
                    // unit box spanning (x-1,y-1,z-1) to (x,y,z) instead of looking up a tile.
                    if (l.hasBounds && (x < 0 || x > l.width - 1 || y < 0 || z < 0 || z > l.length - 1)) {
                        l.collisionBoxes.add(new AABB(x-1, y-1, z-1, x, y, z));
                    } else if ((tile = l.getTile(x, y, z)) != 0 && Tile.tiles[tile] != null) {
                    	AABB t = Tile.tiles[tile].getTileRenderAABB(l, x, y, z);
                    	if (t != null) {
                        	l.collisionBoxes.add(t);
                        }
                    }
                }
            }
        }
        return l.collisionBoxes;
    }
    
    public final boolean isBlockCollidable(int x, int y, int z) {
    	return baseClass.isSolidAt(x, y, z);
    }

    public final void notifyNeighbours(int x, int y, int z, int tile) {
    	baseClass.notifyNeighbours(x, y, z, tile);
    }

    public final byte getLiquidType(int x, int y, int z) {
    	return baseClass.getLiquidType(x, y, z);
    }
    
    public final boolean addFlow(int x, int y, int z, int flow) {
    	return baseClass.setFluidTile(x, y, z, flow);
    }
    
    public final void addFlowNonLiquid(int x, int y, int z) {
    	baseClass.queueFluidUpdate(x, y, z);
    }
    
    public final boolean isMechanical(float x, float y, float z) {
    	return baseClass.isMechanicalAt(x, y, z);
    }
    
    public final PhysicsEntity getEntityById(int id) {
    	return baseClass.getEntity(id);
    }
    
    public final void removeEntityById(int id) {
    	PhysicsEntity pe;
    	// Does nothing when no entity has that id.
    	if ((pe = baseClass.getEntity(id)) != null) pe.remove();
    }
    
    public final long getSeed() {
    	return baseClass.seed;
    }
    
    @Override
	public final boolean equals(Object o) {
    	if (o instanceof Level) {
    		// Identity comparison of the wrapped objects. A raw Level3 is accepted too, so a
    		// wrapper equals the level it wraps.
    		return baseClass == ((Level)o).baseClass;
    	} else if (o instanceof Level3) {
    		return baseClass == o;
    	} else return false;
    }

    @Override
    public final int hashCode() {
    	// The wrapped level's hash, so wrappers that are equal hash alike.
    	return baseClass.hashCode();
    }
}
