package com.tacz.guns.mixin.client;

import java.util.Map;

import net.minecraft.class_12247;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the same textures field that PreviewRenderSetupAccessor also exposes.
 */
@Mixin(class_12247.class)
public interface RenderSetupTextureAccessor {
    @Accessor("textures")
    Map<String, ?> tacz$textures();
}
