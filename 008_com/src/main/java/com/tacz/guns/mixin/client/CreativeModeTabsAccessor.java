/*
 * Gives write access to the static CACHED_PARAMETERS field of CreativeModeTabs.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the cached creative tab parameters.
 */
@Mixin(CreativeModeTabs.class)
public interface CreativeModeTabsAccessor {
    /**
     * Mixin replaces this body with a generated static setter.
     */
    @Accessor("CACHED_PARAMETERS")
    static void tacz$setCachedParameters(CreativeModeTab.ItemDisplayParameters parameters) {
        // Reached only if the accessor was never applied, failing at once.
        throw new AssertionError("Mixin accessor not applied");
    }
}
