package cn.syvenia.tacz.compat.meshloader;

import cn.syvenia.tacz.compat.meshloader.render.ScreenRenderTracker;

import com.tacz.guns.client.renderer.feature.TaczFeatureRenderers;

/** Client setup of the poly-mesh path: its feature renderer and the screen-render tracking it relies on. */
public final class TaczMeshyIntegration {
    private TaczMeshyIntegration() {
    }

    public static void onClientSetup() {
        TaczFeatureRenderers.register();
        ScreenRenderTracker.register();
    }
}
