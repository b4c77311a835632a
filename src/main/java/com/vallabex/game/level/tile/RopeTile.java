/*
 * Rope hangs from a solid tile or from more rope. Placed without support, it removes itself and
 * tries to extend a rope hanging in one of the four horizontal neighbours, trying them in random
 * order. Losing support later only queues a fluid update; flow is what clears the cell.
 */
package com.vallabex.game.level.tile;

import java.util.Random;

import unnamed.Level3;

public class RopeTile extends PlantTile
{
	protected RopeTile(final int id, final int tex, final byte type) {
        super(id, tex);
        this.liquidType = type;
        // Ticking is turned off, so PlantTile's sky and ground check never runs for rope.
        this.setTick(false);
    }
	
	public void onPlace(final Level3 level, final int x, final int y, final int z) {
        final int above = level.getTile(x, y + 1, z);
        if (level.isSolidAt(x, y + 1, z) || above == this.id) {
            return;
        }
        level.setTileAndUpdate(x, y, z, 0);
        this.updateSurroundingRope(level, x, y, z);
    }

    /**
     * Walks down from a neighbouring rope cell to the first non-rope cell below it and places rope
     * there only if that cell is air. Example: rope at y and y - 1 with air at y - 2 puts rope at
     * y - 2.
     */
    private boolean attemptRopePlacement(final Level3 level, final int x, int y, final int z) {
        int tile = level.getTile(x, y, z);
        if (tile != this.id) {
            return false;
        }
        while (tile == this.id) {
            --y;
            tile = level.getTile(x, y, z);
        }
        return tile == 0 && level.setTileAndUpdate(x, y, z, this.id);
    }

    private void updateSurroundingRope(final Level3 level, final int x, final int y, final int z) {
        final int[] sides = { 1, 2, 3, 4 };
        shuffleArray(level.random, sides);
        // Stops at the first side that succeeds. If no side succeeds, the placed rope is simply
        // gone.
        for (int i = 0; i < sides.length; ++i) {
            boolean val = true;
            switch (sides[i]) {
            case 1: {
                val = this.attemptRopePlacement(level, x - 1, y, z);
                break;
            }
            case 2: {
                val = this.attemptRopePlacement(level, x, y, z - 1);
                break;
            }
            case 3: {
                val = this.attemptRopePlacement(level, x + 1, y, z);
                break;
            }
            case 4: {
                val = this.attemptRopePlacement(level, x, y, z + 1);
                break;
            }
            }
            if (val) {
                return;
            }
        }
    }

    /**
     * Fisher-Yates shuffle in place, drawing from the level's shared random.
     */
    static void shuffleArray(final Random random, final int[] ints) {
        for (int i = ints.length - 1; i > 0; --i) {
            final int index = random.nextInt(i + 1);
            final int temp = ints[index];
            ints[index] = ints[i];
            ints[i] = temp;
        }
    }
	
	public void flow(final Level3 level, final int x, final int y, final int z) {
        level.setTileAndUpdate(x, y, z, 0);
    }

    public void onNeighbourNotify(final Level3 level, final int x, final int y, final int z, final int changedId) {
        final int above = level.getTile(x, y + 1, z);
        if (level.isSolidAt(x, y + 1, z) || above == this.id) {
            return;
        }
        // Removal is deferred here rather than done at once.
        level.queueFluidUpdate(x, y, z);
    }
	
}
