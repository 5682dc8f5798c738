package com.tacz.guns.mixin.client;

import net.minecraft.class_1761;
import net.minecraft.class_7706;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the cached creative tab parameters.
 */
@Mixin(class_7706.class)
public interface CreativeModeTabsAccessor {
    /**
     * Writes the static field. This body runs only when the accessor was not applied, and then it
     * throws.
     */
    @Accessor("CACHED_PARAMETERS")
    static void tacz$setCachedParameters(class_1761.class_8128 parameters) {
        throw new AssertionError("Mixin accessor not applied");
    }
}
