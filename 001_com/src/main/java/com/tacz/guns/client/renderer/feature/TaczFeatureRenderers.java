package com.tacz.guns.client.renderer.feature;

import com.tacz.guns.GunMod;

import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;

/**
 * Registers the TACZ feature renderers with Fabric's
 * {@link FeatureRendererRegistry}.
 *
 * <p>Currently registered:
 * <ul>
 *   <li>{@link GunModelFeatureRenderer}</li>
 * </ul>
 */
public final class TaczFeatureRenderers {

    private TaczFeatureRenderers() {
    }

    /**
     * Register every TACZ feature renderer.
     */
    public static void register() {
        GunMod.LOGGER.info("[TACZ] Registering FeatureRenderers for 26.2...");
        // The log lines bracket this call, so if the first message appears without the second,
        // registration failed here.
        FeatureRendererRegistry.register(GunModelFeatureRenderer.TYPE, GunModelFeatureRenderer::new);
        GunMod.LOGGER.info("[TACZ] FeatureRenderers registered.");
    }
}
