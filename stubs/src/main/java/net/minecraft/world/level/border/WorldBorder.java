// Stand-in for Minecraft's WorldBorder: the square the world ends at, centred on 0 0 at its
// largest size (it never moves here).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 29999984.0;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() + 1 > -HALF_SIZE && pos.getZ() < HALF_SIZE;
    }
}
