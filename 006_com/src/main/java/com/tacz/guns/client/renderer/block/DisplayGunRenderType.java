/*
 * Supplies one RenderType per texture for emissive display-gun drawing, built on first request and
 * then reused from a static map. The class extends RenderStateShard only as a holder. Shard fields
 * such as f_173074_ and f_110134_ are used unqualified through that inheritance, and the
 * constructor only forwards to the parent.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Cached emissive RenderType for display guns, one per texture. Its texturing state resets the
 * texture matrix on setup and clear, so the texture's UVs are used unchanged.
 */
public class DisplayGunRenderType extends RenderStateShard {
    public DisplayGunRenderType(String name, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    /**
     * Keyed by texture. Entries are never removed, so each distinct texture keeps its RenderType
     * for as long as the class is loaded.
     */
    private static final Map<ResourceLocation, RenderType> CACHE = new HashMap<>();

    public static RenderType emissive(ResourceLocation texture) {
        // computeIfAbsent builds the composite state only for the first request with a given
        // texture. Later calls with an equal ResourceLocation return that same instance, so the
        // identity-UV texturing shard is also created once per texture.
        return CACHE.computeIfAbsent(texture, t -> RenderType.m_173215_(
                "tacz_display_gun_emissive",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256,
                true, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173074_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
                        .m_110685_(f_110134_)
                        .m_110661_(f_110158_)
                        .m_110683_(new RenderStateShard.TexturingStateShard(
                                "tacz_display_gun_identity_uv",
                                RenderSystem::resetTextureMatrix,
                                RenderSystem::resetTextureMatrix))
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110675_(f_110129_)
                        .m_110687_(f_110114_)
                        .m_110691_(true)
        ));
    }
}
