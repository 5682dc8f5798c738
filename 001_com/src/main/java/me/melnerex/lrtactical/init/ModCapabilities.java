package me.melnerex.lrtactical.init;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The tactical state each player carries (the melee recovery), kept per player on each side and
 * counted down every tick: the server's players on the server tick, the local player on the client tick.
 */
public final class ModCapabilities {
    private static final Map<Player, TacticalData> DATA = new WeakHashMap<>();

    private ModCapabilities() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> server.getPlayerList().getPlayers().forEach(ModCapabilities::tick));
    }

    public static void onClientPlayerTick(@Nullable Player player) {
        if (player != null) {
            tick(player);
        }
    }

    public static synchronized TacticalData get(Player player) {
        return DATA.computeIfAbsent(player, p -> new TacticalData());
    }

    private static void tick(Player player) {
        get(player).tick();
    }

    public static final class TacticalData {
        private int meleeCooldown;

        public int getMeleeCooldown() {
            return meleeCooldown;
        }

        public void setMeleeCooldown(int ticks) {
            meleeCooldown = ticks;
        }

        void tick() {
            if (meleeCooldown > 0) {
                meleeCooldown--;
            }
        }
    }
}
