package me.melnerex.lrtactical.client.input;

import me.melnerex.lrtactical.item.StunGrenadeItem;

import net.minecraft.client.Minecraft;

/**
 * One press of the use key throws one grenade: with a throwable in hand, a held use key is let go
 * at the end of each tick, so it does not repeat the throw; its press still counts as a click.
 */
public final class UsePressGate {
    private UsePressGate() {
    }

    public static void onClientTick(Minecraft client) {
        if (client.player != null && client.options.keyUse.isDown()
                && client.player.getMainHandItem().getItem() instanceof StunGrenadeItem) {
            client.options.keyUse.setDown(false);
        }
    }
}
