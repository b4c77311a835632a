/*
 * Pushes entities that touch the tile along one horizontal axis. When a player places it, the tile
 * swaps itself for a rotated variant chosen from the player's pitch. All variants are counted from
 * baseid, and getPickId returns baseid, so picking any rotation gives the base tile.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;
import unnamed.PhysicsEntity;
import unnamed.Player;
import unnamed.TrigLookup;

public class ConveyorTile extends Tile
{
	public final float speed;
	public final int direction;
	public final int baseid;
	
	public ConveyorTile(int id, int tex, float speed, int direction, int baseid)
	{
		super(id, tex);
		this.speed = speed;
		this.direction = direction;
		this.baseid = baseid;
	}
	
	public void onEntityPlace(Level3 level, int x, int y, int z, PhysicsEntity entity) {
		if (entity instanceof Player) {
            // Example: a wrapped value of 30 gives floor(30 / 90) = 0, plus 2, so the cell becomes
            // baseid + 2.
            int rotation = (int) (Math.floor(TrigLookup.wrapAngle(entity.pitch + 45.0F) / 90.0) + 2.0);
            level.setTileAndUpdate(x, y, z, baseid + rotation);
		}
    }
	
	public int getPickId() {
		return baseid;
	}
	
	public int getTextureFromFace(int face)
    {
		if (face == 1) {
            return this.texCoord;
        }

        if (face == 2) {
            return 0;
        }

        return this.texCoord + 2;
    }
	
	public boolean isMechanical() {
		return true;
	}
	
	public void entityHit(Level3 level, int x, int y, int z, PhysicsEntity entity, int sides)
    {
        entity.onGround = false;

        // The tile's own direction field picks the axis and sign. Any value other than 4, 16 or 32
        // falls to the default and pushes along +X.
        switch (this.direction)
        {
        case 4:
            entity.velocityX = -speed;
            break;
        case 16:
            entity.velocityZ = -speed;
            break;
        case 32:
        	entity.velocityZ = speed;
            break;
        default:
            entity.velocityX = speed;
            break;
        }
    }
}
