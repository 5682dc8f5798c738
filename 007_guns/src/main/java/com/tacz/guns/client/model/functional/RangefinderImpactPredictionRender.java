/*
 * Draws a coloured square outline in first-person view at the screen row where the rangefinder
 * predicts impact, sized and tinted by RangefinderManager. Nothing is drawn unless the display
 * context is first-person and RangefinderManager reports the prediction should render. Otherwise
 * the caller's pose is turned 180° about Z and snapshotted, and drawing is handed to the model's
 * delegateRender callback. The callback rebuilds a pose stack from the snapshot, works out a
 * model-space Y offset by projecting through the game's current projection and model-view
 * matrices, emits four quads as the outline and flushes that render type's batch.
 */
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.resource.pojo.display.gun.RangefinderManager;
import com.tacz.guns.client.util.FirstPersonRenderMath;
import com.tacz.guns.util.RenderHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RangefinderImpactPredictionRender implements IFunctionalRenderer {
    /**
     * Per-unit scale applied before drawing; with HALF_SIZE 3 and scale 1 the box is 6 units wide,
     * about 0.04 model units after scaling.
     */
    private static final float MODEL_TEXT_SCALE = 0.006666667F;

    // 投影结果无效时回退到固定常数兜底
    private static final float FALLBACK_MODEL_PROJECTION_HALF_HEIGHT = 80.0f;

    // 方框样式参数
    private static final float HALF_SIZE = 3.0f;
    private static final float LINE_WIDTH = 1.0f;
    /**
     * Maximum block and sky light, so the box ignores world lighting.
     */
    private static final int FULL_BRIGHT = LightTexture.pack(15, 15);

    private final BedrockModel bedrockModel;

    public RangefinderImpactPredictionRender(BedrockModel bedrockModel) {
        this.bedrockModel = bedrockModel;
    }

    @Override
    public void render(PoseStack poseStack, VertexConsumer vertexBuffer, ItemDisplayContext transformType, int light, int overlay) {
        // Uses the buffer source RenderHelper picks for this transform type and forwards to the
        // full overload.
        this.render(poseStack, vertexBuffer, transformType, light, overlay, RenderHelper.getBufferSource(transformType));
    }

    @Override
    public void render(PoseStack poseStack, VertexConsumer vertexBuffer, ItemDisplayContext transformType, int light, int overlay, MultiBufferSource bufferSource) {
        if (!transformType.firstPerson() || !RangefinderManager.shouldRenderImpactPrediction()) {
            return;
        }
        // This mutates the caller's pose stack, and the rotation is captured in the snapshot taken
        // just after.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0f));
        // Copies both matrices so the callback uses the values from this moment, not the live
        // stack entry.
        Matrix3f normal = new Matrix3f(poseStack.last().normal());
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        bedrockModel.delegateRender((parentPoseStack, parentVertexBuffer, parentTransformType, parentLight, parentOverlay) -> {
            // A new PoseStack starts at identity, so multiplying by the snapshot makes its top
            // equal to it.
            PoseStack localPoseStack = new PoseStack();
            localPoseStack.last().normal().mul(normal);
            localPoseStack.last().pose().mul(pose);
            // Y and Z are mirrored while shrinking to text-sized units; all box coordinates below
            // are in these units.
            localPoseStack.scale(MODEL_TEXT_SCALE, -MODEL_TEXT_SCALE, -MODEL_TEXT_SCALE);
            RenderType renderType = ImpactPredictionRenderState.getBox();
            VertexConsumer targetBuffer = bufferSource.getBuffer(renderType);
            // The offset is computed from the fully scaled pose, so it is in the same units
            // renderBox uses.
            float boxYOffset = getCalibratedYOffset(localPoseStack.last().pose());
            renderBox(targetBuffer, localPoseStack.last().pose(), boxYOffset, RangefinderManager.getImpactPredictionColor(), RangefinderManager.getImpactPredictionScale());
            // Ends the batch at once so the box is flushed here instead of with later buffered
            // geometry.
            RenderHelper.endBatch(bufferSource, renderType);
        });
    }

    // CPU 投影标定：根据当前游戏 projection 矩阵，求出模型空间 Y 偏移落在屏幕哪个像素行。
    //   目标屏幕 Y = halfHeight + ImpactProjectionY * halfHeight
    // 投影结果非有限值或斜率过小时回退到 80 固定常数。
    private static float getCalibratedYOffset(Matrix4f pose) {
        Minecraft minecraft = Minecraft.getInstance();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Example: a scaled height of 480 and projection Y 0.5 give 240 + 0.5 * 240 = 360.
        float targetGuiY = screenHeight / 2.0f + RangefinderManager.getImpactProjectionY() * screenHeight / 2.0f;
        // Projecting model Y 0 and 1 gives the GUI-pixel slope per model unit, treating the
        // mapping as linear.
        float y0 = projectGuiY(pose, 0.0f);
        float y1 = projectGuiY(pose, 1.0f);
        float dy = y1 - y0;
        // A non-finite result or a slope under 1e-4 would make the division below meaningless.
        if (Float.isFinite(y0) && Float.isFinite(y1) && !(Math.abs(dy) < 1.0e-4f)) {
            // Solves y0 + t * dy = target; e.g. y0 200, dy -2, target 360 give t = -80, clamped to
            // ±1000.
            return Mth.clamp((targetGuiY - y0) / dy, -1000.0f, 1000.0f);
        }
        // Fallback example: projection Y 0.5 gives 0.5 * 80 = 40 model units.
        return RangefinderManager.getImpactProjectionY() * FALLBACK_MODEL_PROJECTION_HALF_HEIGHT;
    }

    private static float projectGuiY(Matrix4f pose, float modelY) {
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        // Uses the projection and model-view matrices RenderSystem holds at the time this runs.
        float ndcY = FirstPersonRenderMath.projectNdcY(RenderSystem.getProjectionMatrix(), RenderSystem.getModelViewMatrix(), pose, modelY);
        // NDC: -1 在屏幕底部，+1 在顶部；换算到 GUI 像素：0 在顶部，screenHeight 在底部
        return (1.0f - ndcY) * screenHeight / 2.0f;
    }

    // 渲染方框：四边 quad mesh，每边厚度 LINE_WIDTH
    // 范围为 [-HALF_SIZE*scale, HALF_SIZE*scale]，yOffset 表示中心点模型空间 Y 偏移，scale 调整框大小
    private static void renderBox(VertexConsumer consumer, Matrix4f pose, float yOffset, int color, float scale) {
        // Unpacks ARGB with unsigned shifts; 0x80FF0000 gives a 128, r 255, g 0, b 0.
        int a = (color >>> 24) & 0xFF;
        int r = (color >>> 16) & 0xFF;
        int g = (color >>> 8) & 0xFF;
        int b = color & 0xFF;
        // Example: scale 2 gives half 6, a 12-unit box.
        float half = HALF_SIZE * scale;
        float left = -half;
        float right = half;
        // With yOffset 40 and half 3 the box spans rows 37 to 43; each edge is drawn inward from
        // these bounds.
        float top = yOffset - half;
        float bottom = yOffset + half;

        // top
        quad(consumer, pose, left, top, right, top + LINE_WIDTH, r, g, b, a);
        // bottom
        quad(consumer, pose, left, bottom - LINE_WIDTH, right, bottom, r, g, b, a);
        // left
        quad(consumer, pose, left, top, left + LINE_WIDTH, bottom, r, g, b, a);
        // right
        quad(consumer, pose, right - LINE_WIDTH, top, right, bottom, r, g, b, a);
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose, float minX, float minY, float maxX, float maxY, int r, int g, int b, int a) {
        // Corners go min/min, min/max, max/max, max/min with UVs spanning the whole texture;
        // culling is off, so winding order does not hide the quad.
        consumer.addVertex(pose, minX, minY, 0.0f).setColor(r, g, b, a).setUv(0.0f, 0.0f).setLight(FULL_BRIGHT);
        consumer.addVertex(pose, minX, maxY, 0.0f).setColor(r, g, b, a).setUv(0.0f, 1.0f).setLight(FULL_BRIGHT);
        consumer.addVertex(pose, maxX, maxY, 0.0f).setColor(r, g, b, a).setUv(1.0f, 1.0f).setLight(FULL_BRIGHT);
        consumer.addVertex(pose, maxX, minY, 0.0f).setColor(r, g, b, a).setUv(1.0f, 0.0f).setLight(FULL_BRIGHT);
    }

    private static class ImpactPredictionRenderState extends RenderStateShard {
        /**
         * Quad-mode type with a 256-byte buffer that affects crumbling and sorts on upload; it
         * writes colour and depth and uses view-offset layering.
         */
        private static final RenderType BOX = RenderType.create(
                "tacz_rangefinder_impact_prediction",
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
                VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.builder()
                        .setShaderState(POSITION_COLOR_TEX_LIGHTMAP_SHADER)
                        .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                        // 复用激光束的加法混合透明度与纹理
                        .setTransparencyState(BeamRenderer.LaserBeamRenderState.LIGHTNING_ADDITIVE_TRANSPARENCY)
                        .setOutputState(ITEM_ENTITY_TARGET)
                        .setLightmapState(LIGHTMAP)
                        .setWriteMaskState(COLOR_DEPTH_WRITE)
                        .setCullState(NO_CULL)
                        .setTextureState(new TextureStateShard(BeamRenderer.LASER_BEAM_TEXTURE, false, false))
                        .createCompositeState(false));

        /**
         * Subclassing RenderStateShard gives access to its protected shard constants; this
         * constructor is never called.
         */
        private ImpactPredictionRenderState(String name, Runnable setupTask, Runnable clearTask) {
            super(name, setupTask, clearTask);
        }

        private static RenderType getBox() {
            return BOX;
        }
    }
}
