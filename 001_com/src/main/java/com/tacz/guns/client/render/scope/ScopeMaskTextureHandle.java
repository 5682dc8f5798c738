package com.tacz.guns.client.render.scope;

import com.mojang.renderpearl.api.textures.GpuTexture;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** The texture id clipped materials sample the scope mask through, kept pointing at the mask target. */
public final class ScopeMaskTextureHandle {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("tacz", "scope_mask");
    @Nullable
    private static GpuTexture bound;

    private ScopeMaskTextureHandle() {
    }

    /** Points the id at the current mask target; false when there is no mask target to sample. */
    public static boolean syncToMaskTarget() {
        var target = ScopeMaskRenderer.target();
        bound = target == null ? null : target.getColorTexture();
        return bound != null;
    }
}
