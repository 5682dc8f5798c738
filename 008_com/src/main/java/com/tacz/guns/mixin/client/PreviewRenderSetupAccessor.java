package com.tacz.guns.mixin.client;

import java.util.Map;

import net.minecraft.class_12247;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the textures map of a class_12247, with values left untyped.
 */
@Mixin(class_12247.class)
public interface PreviewRenderSetupAccessor {
    @Accessor("textures")
    Map<String, ?> tacz$previewTextures();
}
