/*
 * Generates a getter for the Forge config spec's childConfig field, giving read access to its
 * backing night-config Config.
 */
package com.tacz.guns.mixin.client;

import com.electronwill.nightconfig.core.Config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ForgeConfigSpec.class)
public interface ForgeConfigSpecAccessor {
    @Accessor("childConfig")
    Config tacz$getChildConfig();
}
