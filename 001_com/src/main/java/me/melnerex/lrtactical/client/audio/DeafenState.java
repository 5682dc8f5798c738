package me.melnerex.lrtactical.client.audio;

import net.minecraft.client.Minecraft;

/**
 * The local player's deafening after a stun grenade: full at the blast, fading tick by tick until
 * hearing is back. A new blast only ever lengthens it.
 */
public final class DeafenState {
    private static int remaining;
    private static int total;

    private DeafenState() {
    }

    public static void deafen(int ticks) {
        if (ticks > remaining) {
            remaining = ticks;
            total = ticks;
        }
    }

    /** END client tick: one tick of fading; without a player (left the world) hearing is back at once. */
    public static void tick(Minecraft client) {
        if (client.player == null) {
            remaining = 0;
        } else if (remaining > 0) {
            remaining--;
        }
    }

    /** How deaf the player is: 1 just after the blast, falling to 0. */
    public static float getLevel() {
        return remaining <= 0 ? 0.0F : (float) remaining / total;
    }
}
