package com.tacz.guns.client.renderer.feature;

import cn.syvenia.tacz.compat.meshloader.model.TaczPolyMeshGunModel;
import cn.syvenia.tacz.compat.meshloader.render.PolyMeshGpuRenderer;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;

import org.joml.Matrix4f;

/** The feature renderer of poly-mesh gun models: their submits are queued for the GPU flush after solid features. */
public final class GunModelFeatureRenderer implements FeatureRendererRegistry.FeatureRenderer<GunModelFeatureRenderer.Submit> {
    public static final FeatureRendererType<Submit> TYPE = FeatureRendererType.create("tacz gun model");

    /** A poly-mesh gun submitted at a pose and light. */
    public record Submit(TaczPolyMeshGunModel model, Matrix4f pose, int light) implements SubmitNode {
    }

    @Override
    public void execute(List<Submit> submits) {
        for (Submit submit : submits) PolyMeshGpuRenderer.queue(submit.model(), submit.pose(), submit.light());
    }
}
