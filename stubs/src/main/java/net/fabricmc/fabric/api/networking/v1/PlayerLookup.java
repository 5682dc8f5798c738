// Stand-in for Fabric API's PlayerLookup: the server players that see something.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    /** How far a player sees entities, in blocks along x and z: the host's 10-chunk view distance. */
    public static final int TRACKING_RANGE = 10 * 16;

    private PlayerLookup() {
    }

    /**
     * The players of the entity's level that track it: every other player whose x and z are both
     * within TRACKING_RANGE of the entity's. A player does not track itself.
     */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Only server-side entities are tracked");
        }
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player != entity && player.level() == level
                    && Math.abs(player.getX() - entity.getX()) <= TRACKING_RANGE
                    && Math.abs(player.getZ() - entity.getZ()) <= TRACKING_RANGE) {
                found.add(player);
            }
        }
        return found;
    }
}
