package com.tacz.guns.client.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.event.RenderCrosshairEvent;
import com.tacz.guns.client.resource.ClientAssetsManager;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

/** The client's setup at start: the gun HUD layers and the reading of the gun packs' client assets. */
public final class ClientSetupEvent {
    private ClientSetupEvent() {
    }

    public static void init() {
        // The gun crosshair with its hit marker, over the game's own HUD.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "gun_crosshair"), RenderCrosshairEvent::render);
        // The gun packs' client assets (models, displays, pack info) are read on each resource reload.
        ClientAssetsManager.register();
    }
}
