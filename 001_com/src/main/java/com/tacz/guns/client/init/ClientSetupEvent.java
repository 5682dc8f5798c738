package com.tacz.guns.client.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.event.RenderCrosshairEvent;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

/** The client's setup at start: the gun HUD layers. */
public final class ClientSetupEvent {
    private ClientSetupEvent() {
    }

    public static void init() {
        // The gun crosshair with its hit marker, over the game's own HUD.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "gun_crosshair"), RenderCrosshairEvent::render);
    }
}
