package com.tacz.guns.mixin.client;

import net.minecraft.class_12247;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the state field of a class_1921 as its class_12247.
 */
@Mixin(class_1921.class)
public interface RenderTypeStateAccessor {
    @Accessor("state")
    class_12247 tacz$renderSetup();
}
