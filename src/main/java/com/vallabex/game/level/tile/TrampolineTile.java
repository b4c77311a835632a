/*
 * Bounces entities that touch the tile. entityHit reads a bitmask of the sides involved and, if
 * the cell beyond that side is empty, clears onGround and sets a velocity of strength (2.0 for the
 * registered trampoline) pointing away from the tile.
 */
package com.vallabex.game.level.tile;

import unnamed.Level3;
import unnamed.PhysicsEntity;

public class TrampolineTile extends Tile {

    public final float strength;

    public TrampolineTile(int id, int texCoord, float strength) {
        super(id, texCoord);
        this.strength = strength;
    }

    public boolean isMechanical() {
        return true;
    }

    // Launches the entity away from the side it hit, if the space there is free
    public void entityHit(Level3 level, int x, int y, int z, PhysicsEntity entity, int sides) {
        level.random.nextFloat();
        // The vertical cases need sides to be exactly 1 or 2. For example, sides 5 (1 | 4) skips
        // both and falls through to the x push.
        if((sides & 1) != 0 && (sides ^ 1) == 0 && level.isEmptyAt(x, y + 1, z)) {
            entity.onGround = false;
            entity.velocityY = this.strength;
            return;
        }
        if((sides & 2) != 0 && (sides ^ 2) == 0 && level.isEmptyAt(x, y - 1, z)) {
            entity.onGround = false;
            entity.velocityY = -this.strength;
            return;
        }
        // Horizontal pushes also set an upward velocity of 0.2 and raise y by 0.1 before the
        // sideways push. Only the first matching side is applied, because each branch returns.
        if((sides & 4) != 0 && level.isEmptyAt(x + 1, y, z)) {
            entity.onGround = false;
            entity.velocityY = 0.2F;
            entity.y += 0.1F;
            entity.velocityX = this.strength;
            return;
        }
        if((sides & 8) != 0 && level.isEmptyAt(x - 1, y, z)) {
            entity.onGround = false;
            entity.velocityY = 0.2F;
            entity.y += 0.1F;
            entity.velocityX = -this.strength;
            return;
        }
        if((sides & 16) != 0 && level.isEmptyAt(x, y, z + 1)) {
            entity.onGround = false;
            entity.velocityY = 0.2F;
            entity.y += 0.1F;
            entity.velocityZ = this.strength;
            return;
        }
        if((sides & 32) != 0 && level.isEmptyAt(x, y, z - 1)) {
            entity.onGround = false;
            entity.velocityY = 0.2F;
            entity.y += 0.1F;
            entity.velocityZ = -this.strength;
        }
    }
}
