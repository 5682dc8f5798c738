/*
 * Key mapping that opens the game's config folder in the system file browser; it has no default
 * key, so a player must bind it in the controls first.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.util.Util;

/** Opens the folder of the mods' config files, default unbound. */
public final class ConfigKey {
    public static final KeyMapping OPEN_CONFIG_KEY = new KeyMapping("key.tacz.open_config.desc", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), TaCZKeyCategory.TACZ);

    private ConfigKey() {
    }

    public static void onOpenConfig() {
        // Opens the folder that Fabric Loader reports as the config directory, through the
        // platform's open handler.
        Util.getPlatform().openPath(FabricLoader.getInstance().getConfigDir());
    }
}
