package me.melnerex.lrtactical.client.input;

import net.minecraft.client.Minecraft;

/**
 * Ends an item use that outlived the use key: when the player still uses an item a few ticks after
 * the key is up (its release was lost, e.g. to a screen that opened), the use is released.
 */
public final class StuckUseRecovery {
    private static final int GRACE_TICKS = 2;
    private static int stuckTicks;

    private StuckUseRecovery() {
    }

    public static void onClientTick(Minecraft client) {
        if (client.player == null || !client.player.isUsingItem() || client.options.keyUse.isDown()) {
            stuckTicks = 0;
            return;
        }
        if (++stuckTicks >= GRACE_TICKS) {
            client.gameMode.releaseUsingItem(client.player);
            stuckTicks = 0;
        }
    }
}
