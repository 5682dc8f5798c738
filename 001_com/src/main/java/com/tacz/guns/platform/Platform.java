package com.tacz.guns.platform;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * What the loader tells about the running game.
 */
public final class Platform {
    public static final Platform INSTANCE = new Platform();

    private Platform() {
    }

    /** True in a game with a client, false on a dedicated server. */
    public boolean isPhysicalClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }
}
