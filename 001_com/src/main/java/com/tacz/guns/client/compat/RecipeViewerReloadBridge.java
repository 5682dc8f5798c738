package com.tacz.guns.client.compat;

import cn.syvenia.tacz.compat.rei.ReiPackRefresh;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Carries a gun pack sync over to the recipe viewer: after the client installs synced pack data,
 * the pack displays are rebuilt on a client tick once REI has finished reloading (retried each
 * tick until then). A disconnect drops a refresh still waiting.
 */
@Environment(EnvType.CLIENT)
public final class RecipeViewerReloadBridge {
    private static volatile boolean pending;

    private RecipeViewerReloadBridge() {
    }

    /** The pack data changed: refresh the recipe viewer's pack displays. */
    public static void requestRefresh() {
        pending = true;
    }

    public static void clear() {
        pending = false;
    }

    public static void tick(Minecraft client) {
        if (!pending) {
            return;
        }
        // REI's classes are only touched when REI is there.
        if (!FabricLoader.getInstance().isModLoaded("roughlyenoughitems") || ReiPackRefresh.refreshWhenReady()) {
            pending = false;
        }
    }
}
