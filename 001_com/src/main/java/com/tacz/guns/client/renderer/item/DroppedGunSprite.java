/*
 * Replaces a dropped gun's ground rendering with one flat, camera-facing textured quad once the
 * camera is far enough away. select decides for each stack whether the sprite applies and returns
 * the texture as the renderer argument, or null to decline. submit builds a new pose at the item's
 * transformed centre, turns it with the camera rotation, and emits the four corners through
 * vertex.
 */
package com.tacz.guns.client.renderer.item;

import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.render.scope.ScopePipRenderer;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.config.client.RenderConfig;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Sprite LOD for dropped guns: a camera-facing card drawn beyond the configured distance. */
enum DroppedGunSprite implements SpecialModelRenderer<Identifier> {
    INSTANCE;

    @Nullable
    static Identifier select(ItemStack stack, ItemDisplayContext context, @Nullable ItemOwner owner) {
        // Only a stack in the GROUND context, held by an item entity, whose item has the gun
        // renderer wrapper qualifies; anything else returns null.
        if (context != ItemDisplayContext.GROUND || !(owner instanceof ItemEntity drop)
                || !(BuiltinItemRendererRegistry.INSTANCE.get(stack.getItem()) instanceof GunItemRendererWrapper)) {
            return null;
        }
        int distance = RenderConfig.DROPPED_GUN_SPRITE_DISTANCE.get();
        // A negative configured distance turns sprites off; zero skips the distance check, so
        // every qualifying drop becomes a sprite.
        if (distance < 0) return null;
        if (distance > 0) {
            // The limit scales with the current detail zoom and is compared squared to avoid a
            // square root; e.g. distance 32 at zoom 2 gives limit 64, so drops closer than 64
            // (squared 4096) keep the full model.
            double limit = distance * ScopePipRenderer.currentDetailZoom();
            if (Minecraft.getInstance().gameRenderer.mainCamera().position().distanceToSqr(drop.position())
                    < limit * limit) return null;
        }
        // A stack with no gun display, or a display with no drop texture, also returns null.
        return TimelessAPI.getGunDisplay(stack)
                .map(GunDisplayInstance::getMissingLodDropTexture)
                .orElse(null);
    }

    @Override
    public void submit(Identifier texture, PoseStack item, SubmitNodeCollector collector,
                       int light, int overlay, boolean foil, int outline) {
        Matrix4f matrix = item.last().pose();
        // The item-space cube centre (0.5, 0.5, 0.5) is moved through the item matrix, and that
        // matrix's scale sizes the card, so the sprite keeps the item's placement and size.
        Vector3f center = matrix.transformPosition(0.5F, 0.5F, 0.5F, new Vector3f());
        Vector3f scale = matrix.getScale(new Vector3f());

        // A new stack drops the item's own rotation, so the camera rotation alone turns the card
        // toward the viewer.
        PoseStack card = new PoseStack();
        card.translate(center.x, center.y, center.z);
        card.rotate(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
        // A half-extent of 0.375 gives a card 0.75 units across before scaling.
        float w = 0.375F * scale.x;
        float h = 0.375F * scale.y;
        collector.submitCustomGeometry(card, RenderTypes.entityCutout(texture), (pose, vertices) -> {
            // Corners run from bottom-left counter-clockwise, with v flipped so texture row 0
            // lands at the top edge.
            vertex(pose, vertices, -w, -h, 0.0F, 1.0F, light, overlay);
            vertex(pose, vertices, w, -h, 1.0F, 1.0F, light, overlay);
            vertex(pose, vertices, w, h, 1.0F, 0.0F, light, overlay);
            vertex(pose, vertices, -w, h, 0.0F, 0.0F, light, overlay);
        });
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, float x, float y, float u, float v,
                               int light, int overlay) {
        // Colour -1 leaves the texture untinted; the +Z normal is in card space, which the camera
        // rotation already aligns.
        out.addVertex(pose.pose(), x, y, 0.0F).setColor(-1).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    public void getExtents(Consumer<Vector3fc> output) { TaczDynamicItemModel.visitExtents(output); }
    /**
     * Always null, because the argument comes from select rather than from the stack alone.
     */
    @Override public @Nullable Identifier extractArgument(ItemStack stack) { return null; }
}
