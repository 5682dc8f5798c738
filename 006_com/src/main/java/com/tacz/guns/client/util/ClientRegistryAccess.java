package com.tacz.guns.client.util;

import cn.syvenia.tacz.TaCZFabric;

import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_7225;

public final class ClientRegistryAccess {
    private ClientRegistryAccess() {
    }

    public static class_7225.class_7874 registries() {
        class_638 level = class_310.method_1551().field_1687;
        // When no client level is loaded this falls back to TaCZFabric.VANILLA_ACCESS rather than
        // returning null.
        return level == null ? TaCZFabric.VANILLA_ACCESS : level.method_30349();
    }
}
