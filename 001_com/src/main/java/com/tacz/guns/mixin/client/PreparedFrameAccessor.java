/*
 * Mixin accessor that reads the private context field of a FeatureRenderDispatcher.PreparedFrame.
 * Callers cast the frame to this interface to get it.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the frame context of a prepared frame. */
@Mixin(FeatureRenderDispatcher.PreparedFrame.class)
public interface PreparedFrameAccessor {
    @Accessor("context")
    FeatureFrameContext tacz$context();
}
