/*
 * Builds a per-frame heat image for thermal scope lenses. beginFrame resets state, and extracted
 * marks which entity render states count as hot. beginWorldPass opens a submit storage, and
 * beginEntity and endEntity bracket each entity so recordSolid keeps only hot entities' solid
 * geometry. finish draws that geometry over a copy of the scene depth into an RGBA target, which
 * current exposes once ready. A runtime failure sets failed, which keeps the capture off until
 * close.
 */
package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.tacz.guns.GunMod;
import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.compat.iris.IrisThermalDepthBias;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;

/** Records heat-emitting entities into a separate target for thermal scope lenses. */
public final class ScopeThermalCapture {
    /**
     * Entity type tags under tacz:thermal_imaging; the blacklist excludes a type even when it is
     * living, and the whitelist admits types that are not living.
     */
    private static final TagKey<EntityType<?>> BLACKLIST = tag("blacklist");
    private static final TagKey<EntityType<?>> WHITELIST = tag("whitelist");
    /**
     * Identity-based, so render states are matched by reference, never by equals; cleared at each
     * frame start.
     */
    private static final Set<EntityRenderState> HOT =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Non-null only from beginWorldPass until finish takes it, and only while a capture is wanted.
     */
    @Nullable
    private static SubmitNodeStorage bodies;
    /**
     * Reused across frames and rebuilt only when the source size or depth format changes.
     */
    @Nullable
    private static TextureTarget mask;
    /**
     * enabled means this frame asked for heat and no earlier failure occurred; recording tracks
     * the entity being drawn; ready means mask holds this frame's image.
     */
    private static boolean enabled;
    private static boolean recording;
    private static boolean ready;
    /**
     * Sticky: once set, beginFrame keeps enabled false until close resets it.
     */
    private static boolean failed;

    private ScopeThermalCapture() {
    }

    private static TagKey<EntityType<?>> tag(String name) {
        return TagKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("tacz", "thermal_imaging/" + name));
    }

    static void beginFrame(boolean activate) {
        if (!HOT.isEmpty()) {
            HOT.clear();
        }
        enabled = activate && !failed;
        bodies = null;
        ready = false;
        recording = false;
    }

    /**
     * Skips dead, spectating and invisible entities and the camera entity itself; the blacklist is
     * checked before the living test, so it also overrides the whitelist.
     */
    public static void extracted(Entity entity, EntityRenderState state) {
        if (!enabled || state == null || !entity.isAlive() || entity.isSpectator()
                || entity.isInvisible() || entity == Minecraft.getInstance().getCameraEntity()) {
            return;
        }
        Holder<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(entity.getType());
        if (type.is(BLACKLIST)) {
            return;
        }
        if (entity instanceof LivingEntity || type.is(WHITELIST)) {
            HOT.add(state);
        }
    }

    public static void beginWorldPass() {
        // A fresh storage is made only while no image is ready; once finish succeeds, a later
        // world pass in the same frame records nothing.
        bodies = enabled && !ready && !failed ? new SubmitNodeStorage() : null;
    }

    public static boolean beginEntity(EntityRenderState state) {
        boolean previous = recording;
        // Render states count only if marked hot in extracted, and Iris shadow passes are
        // excluded.
        recording = bodies != null && HOT.contains(state) && !IrisCompat.isRenderShadow();
        // Returning the old flag lets endEntity restore it, so nested entity draws keep the outer
        // entity's state.
        return previous;
    }

    public static void endEntity(boolean previous) {
        recording = previous;
    }

    public static void recordSolid(SubmitNode node) {
        if (!recording) {
            return;
        }
        SubmitNode geometry = node;
        if (node instanceof ModelFeatureRenderer.Submit<?> submit) {
            // Model submits with no depth state, or an ALWAYS_PASS depth test with or without
            // writes, are dropped because they would ignore the copied scene depth.
            DepthStencilState depth = submit.renderType().pipeline().getDepthStencilState();
            if (depth == null || depth.equals(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                    || depth.equals(new DepthStencilState(CompareOp.ALWAYS_PASS, true))) {
                return;
            }
            // Other model submits are redrawn with the coverage material; nodes that aren't model
            // submits are recorded unchanged.
            geometry = ScopeThermalMaterial.coverage(submit);
        }
        bodies.order(0).solid.submit(geometry);
    }

    static void finish(RenderTarget source, CameraRenderState camera) {
        // The storage is taken and cleared up front, so a second call in the same frame finds
        // nothing to draw and leaves the first call's capture ready.
        SubmitNodeStorage capture = bodies;
        bodies = null;
        if (capture == null || !enabled || source.getDepthTexture() == null) {
            return;
        }
        // Cleared first so that an exception below leaves current returning null.
        ready = false;
        // Entered before the try so the finally exits with the exact flag this call received.
        boolean bypassing = ScopePipelinePrewarm.enterIrisBypass();
        try (IrisThermalDepthBias ignored = IrisThermalDepthBias.begin()) {
            GpuTexture sceneDepth = source.getDepthTexture();
            // The target must match the source size and depth format, since the scene depth is
            // copied into it texel for texel.
            if (mask == null
                    || mask.width != source.width
                    || mask.height != source.height
                    || mask.getDepthTexture().getFormat() != sceneDepth.getFormat()) {
                if (mask != null) {
                    mask.destroyBuffers();
                }
                mask = new TextureTarget(
                        "tacz_scope_heat", source.width, source.height, GpuFormat.RGBA8_UNORM, sceneDepth.getFormat());
            }
            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            if (capture.order(0).solid.isEmpty()) {
                // No bodies were recorded; clearing the target is enough.
                try (RenderPass pass = encoder.createRenderPass(
                        () -> "tacz_scope_heat_empty",
                        mask.getColorTextureView(),
                        Optional.of(new Vector4f(0)))) {
                    // Opening and closing the pass performs the clear.
                }
                ready = true;
                return;
            }
            // The scene depth is copied in so hot bodies hidden behind world geometry fail the
            // depth test.
            encoder.copyTextureToTexture(
                    sceneDepth, mask.getDepthTexture(), 0, 0, 0, 0, 0, source.width, source.height);
            Matrix4fStack modelView = RenderSystem.getModelViewStack();
            // Popped in the finally so the model-view stack stays balanced even if drawing throws.
            modelView.pushMatrix();
            try {
                modelView.mul(camera.viewRotationMatrix);
                FeatureRenderDispatcher dispatcher =
                        Minecraft.getInstance().gameRenderer.featureRenderDispatcher();
                try (FeatureRenderDispatcher.PreparedFrame frame = dispatcher.prepareFrame(capture);
                     RenderPass pass = encoder.createRenderPass(
                             () -> "tacz_scope_heat",
                             mask.getColorTextureView(),
                             Optional.of(new Vector4f(0)),
                             mask.getDepthTextureView(),
                             OptionalDouble.empty())) {
                    frame.executeSolid(pass);
                }
            } finally {
                modelView.popMatrix();
            }
            ready = true;
        } catch (RuntimeException e) {
            // Logs and warns the player in chat; beginFrame then keeps the capture off and
            // uniforms falls back to the optical mode.
            failed = true;
            GunMod.LOGGER.warn("[TACZ Scope] Heat capture unavailable; using the optical lens.", e);
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                player.sendSystemMessage(Component.translatable("message.tacz.scope.thermal_unavailable")
                        .withStyle(ChatFormatting.YELLOW));
            }
        } finally {
            ScopePipelinePrewarm.exitIrisBypass(bypassing);
        }
    }

    @Nullable
    static TextureTarget current() {
        // Null until finish has drawn or cleared the target this frame.
        return ready ? mask : null;
    }

    static void close() {
        // Resets per-frame state, the cached render types and the failure flag; mask is nulled
        // even when releasing its buffers throws.
        beginFrame(false);
        ScopeThermalMaterial.clear();
        failed = false;
        if (mask != null) {
            try {
                mask.destroyBuffers();
            } catch (RuntimeException e) {
                GunMod.LOGGER.warn("[TACZ Scope] Could not release the heat target.", e);
            } finally {
                mask = null;
            }
        }
    }
}
