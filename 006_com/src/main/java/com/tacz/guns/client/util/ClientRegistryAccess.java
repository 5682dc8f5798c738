/*
 * Supplies a registry lookup for client code, preferring the loaded client level's registries and
 * otherwise falling back to a shared lookup.
 */
package com.tacz.guns.client.util;

import cn.syvenia.tacz.TaCZFabric;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.HolderLookup;

public final class ClientRegistryAccess {
    private ClientRegistryAccess() {
    }

    public static HolderLookup.Provider registries() {
        ClientLevel level = Minecraft.getInstance().level;
        // The level is null while no world is loaded, so the fallback is returned instead of
        // calling registryAccess on null.
        return level == null ? TaCZFabric.VANILLA_ACCESS : level.registryAccess();
    }
}
