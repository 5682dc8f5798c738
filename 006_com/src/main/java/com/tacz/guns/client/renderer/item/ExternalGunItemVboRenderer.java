/*
 * Draws gun items whose look comes from an external appearance source through a cached static
 * mesh, and reports to the caller whether the mesh was submitted, is still pending or is
 * unsupported. Each call passes a series of gates: config switch, owner state, display context,
 * light/overlay support and appearance resolution. Only then does it draw with a preferred and a
 * fallback geometry key. The static wasEnabled flag carries the config state between calls, so
 * meshes cached under OWNER are invalidated once when the switch turns off.
 */
package com.tacz.guns.client.renderer.item;

import com.github.solnora.simplebedrockmodel.v2.client.mesh.MeshDrawResult;
import com.github.solnora.simplebedrockmodel.v2.client.mesh.StaticMeshRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.renderer.block.DisplayGunGeometry;
import com.tacz.guns.client.renderer.external.ExternalGunAppearance;
import com.tacz.guns.client.renderer.external.ExternalGunEffects;
import com.tacz.guns.config.client.RenderConfig;

import java.time.Duration;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ExternalGunItemVboRenderer {
    /**
     * Every mesh this class caches or draws is registered under this owner, so a single
     * invalidateOwner call drops them all.
     */
    private static final ResourceLocation OWNER = new ResourceLocation("tacz", "external_item_guns");
    /**
     * Remembers whether the previous call saw the config switch on; starts false, so no
     * invalidation happens before the first enabled call.
     */
    private static boolean wasEnabled;
    private static final Duration IDLE_RETENTION = Duration.ofSeconds(300L);

    private ExternalGunItemVboRenderer() {
    }

    /**
     * Any non-SUBMITTED result leaves the item undrawn by this path, so the caller must render it
     * another way or wait.
     */
    public static StaticGunRenderResult tryRender(
            ItemStack stack,
            ItemDisplayContext context,
            boolean useLod,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        if (!RenderConfig.STATIC_ITEM_GUN_VBO.get()) {
            // Invalidates only on the transition from on to off, not on every disabled frame.
            if (wasEnabled) {
                StaticMeshRenderer.invalidateOwner(OWNER);
            }
            wasEnabled = false;
            return StaticGunRenderResult.UNSUPPORTED;
        }
        wasEnabled = true;
        if (!StaticMeshRenderer.isOwnerEnabled(OWNER)) {
            return StaticGunRenderResult.UNSUPPORTED;
        }
        // Only third-person, ground and non-screen fixed contexts are drawn through the static mesh path
        if (!(!ItemPreviewRenderContext.isPreview() && !DisplayItemRenderContext.isActive()
                && (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.GROUND
                || context == ItemDisplayContext.FIXED && !ScreenItemVboContext.isActive()))) {
            return StaticGunRenderResult.UNSUPPORTED;
        }
        if (!StaticMeshRenderer.supportsInstanceAttributes(packedLight, packedOverlay)) {
            return StaticGunRenderResult.UNSUPPORTED;
        }

        ExternalGunAppearance.Resolution resolution = ExternalGunAppearance.resolve(stack, false);
        if (resolution.pending()) {
            return StaticGunRenderResult.PENDING;
        }
        ExternalGunAppearance.Variants appearance = resolution.variants();
        if (appearance == null) {
            return StaticGunRenderResult.UNSUPPORTED;
        }

        // With useLod true, the preferred snapshot is select(true) and the fallback is
        // select(false); the reverse holds when useLod is false.
        ExternalGunAppearance.Snapshot preferred = appearance.select(useLod);
        ExternalGunAppearance.Snapshot fallback = appearance.select(!useLod);
        // Only the preferred snapshot is given to the capture callback, while the fallback key
        // lets an already-built mesh stand in.
        MeshDrawResult result = StaticMeshRenderer.tryDraw(
                OWNER,
                new ItemGeometryKey(preferred.key(), context),
                new ItemGeometryKey(fallback.key(), context),
                out -> DisplayGunGeometry.capture(preferred, context, true, out),
                poseStack,
                packedLight,
                packedOverlay,
                IDLE_RETENTION);
        // Any undrawn result other than UNSUPPORTED is treated as PENDING.
        if (!result.drawn()) {
            return result == MeshDrawResult.UNSUPPORTED
                    ? StaticGunRenderResult.UNSUPPORTED
                    : StaticGunRenderResult.PENDING;
        }

        // When the draw used the previous mesh, effects and the reported LOD flag follow the
        // fallback snapshot, so they match the geometry shown.
        ExternalGunAppearance.Snapshot drawn = result.usedPrevious() ? fallback : preferred;
        if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            ExternalGunEffects.renderThirdPerson(
                    drawn, poseStack, bufferSource, packedLight, packedOverlay);
        }
        return new StaticGunRenderResult(StaticGunRenderResult.Status.SUBMITTED, drawn.useLod());
    }

    /**
     * Keys include the display context, so the same appearance gets a separate cached mesh for
     * each context.
     */
    private record ItemGeometryKey(
            ExternalGunAppearance.GeometryKey appearance,
            ItemDisplayContext context) {
    }

}
