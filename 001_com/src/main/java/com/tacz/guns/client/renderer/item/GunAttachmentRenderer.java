/*
 * Walks every attachment type for one gun stack. For each type it finds the gun model's bone for
 * that type and resolves the installed or built-in attachment along with its client index. It then
 * stacks the slot adapter, the overlay variant and the main model on one pose copied from that
 * bone. draw submits each model's body. In first person, for scopes and sights, draw also builds
 * the lens mask from the lens cubes and passes the reticle parts to the reticle renderer through a
 * context.
 */
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.IlluminatedMaterials;
import com.tacz.guns.client.render.scope.IReticleRenderer;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.render.scope.ScopeMaskRenderer;
import com.tacz.guns.client.render.scope.ScopeRenderTypes;
import com.tacz.guns.client.renderer.snapshot.BedrockRenderSnapshot;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.client.resource.index.ClientSlotAdapterIndex;
import com.tacz.guns.client.resource.index.RefitOptionModel;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.IlluminatedLights;
import com.tacz.guns.util.SlotAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Draws a gun's attachments at the gun model's attachment bones, one per type ({@code <type>_pos}, e.g.
 * {@code scope_pos}): the installed attachment, else the gun's built-in one; at its bone the slot
 * adapter's model, then the adapter's mount offset, then an overlay variant's model and its offset,
 * then the replace-mode variant's model or the attachment's own. A gun with no bone for a type draws
 * none there. In first person a scope draws its lens into the scope mask while aimed, and the reticle
 * of a scope or sight goes through the reticle renderer.
 */
final class GunAttachmentRenderer {
    private GunAttachmentRenderer() {
    }

    /** The gun model's bone an attachment of this type is drawn at. */
    static String bone(AttachmentType type) {
        // For example, SCOPE gives "scope_pos". The gun model's node must carry exactly this name.
        return type.name().toLowerCase(Locale.ROOT) + "_pos";
    }

    static void submit(ItemStack stack, BedrockGunModel gunModel, PoseStack.Pose root, ItemDisplayContext context,
                       SubmitNodeCollector collector, int light, int overlay) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return;
        for (AttachmentType type : AttachmentType.values()) {
            // NONE never gets a bone. A gun model without the type's bone skips the type before
            // any stack lookup.
            BedrockPart bone = type == AttachmentType.NONE ? null : gunModel.getNode(bone(type));
            if (bone == null) continue;
            ItemStack attachment = gun.getAttachment(stack, type);
            // An empty installed slot falls back to the gun's built-in attachment. If that is
            // empty too, the next checks skip the type.
            if (attachment.isEmpty()) attachment = gun.getBuiltinAttachment(stack, type);
            IAttachment iAttachment = IAttachment.getIAttachmentOrNull(attachment);
            if (iAttachment == null) continue;
            Identifier attachmentId = iAttachment.getAttachmentId(attachment);
            ClientAttachmentIndex index = TimelessAPI.getClientAttachmentIndex(attachmentId).orElse(null);
            if (index == null) continue;
            // One pose, starting at the bone, is shared by the adapter, the variant and the main
            // model. Each mount translation therefore adds to the ones before it: the main model
            // sits after both the adapter offset and the overlay offset.
            PoseStack pose = GunItemRendererWrapper.nodePose(root, bone);
            // The effective adapter can be null, or have no client index; then no adapter model or
            // offset is applied.
            Identifier adapterId = SlotAdapterHelper.getEffectiveSlotAdapter(stack, type, attachmentId);
            ClientSlotAdapterIndex adapter = adapterId == null ? null : TimelessAPI.getClientSlotAdapterIndex(adapterId).orElse(null);
            if (adapter != null) {
                draw(adapter, pose, context, collector, light, overlay);
                mount(pose, adapter.getMountOffset());
            }
            ClientAttachmentVariantIndex variant = TimelessAPI.getClientAttachmentVariantIndex(attachment).orElse(null);
            if (variant != null && variant.isOverlayMode()) {
                draw(variant, pose, context, collector, light, overlay);
                mount(pose, variant.getMountOffset());
            }
            // A replace-mode variant is used only when it has both an attachment model and a
            // texture. Otherwise the attachment's own index is drawn.
            RefitOptionModel main = variant != null && variant.isReplaceMode() && variant.getAttachmentModel() != null
                    && variant.getModelTexture() != null ? variant : index;
            draw(main, pose, context, collector, light, overlay);
        }
    }

    /** Offsets are in model pixels with x mirrored: (2, 4, 0) moves by (-0.125, 0.25, 0). */
    private static void mount(PoseStack pose, @Nullable Vector3f offset) {
        // A null offset leaves the pose unchanged. Dividing by 16 turns model pixels into block
        // units.
        if (offset != null) pose.translate(-offset.x() / 16.0F, offset.y() / 16.0F, offset.z() / 16.0F);
    }

    private static void draw(RefitOptionModel option, PoseStack pose, ItemDisplayContext context, SubmitNodeCollector collector,
                             int light, int overlay) {
        BedrockAttachmentModel model = option.getModel();
        Identifier texture = option.getModelTexture();
        // An option missing its model or texture draws nothing, including no reticle or mask.
        if (model == null || texture == null) return;
        // Only scopes and sights in a first-person context split off their reticle; elsewhere the
        // reticle parts draw with the body.
        boolean reticle = context.firstPerson() && (model.isScope() || model.isSight());
        // The reticle parts to hide from the body pass: every etched part, plus each illuminated
        // part whose parent is missing or not illuminated.
        List<BedrockPart> hidden = new ArrayList<>(model.getScopeNodes().etchedReticle());
        model.getScopeNodes().illuminatedReticle().stream().filter(part -> part.getParent() == null || !part.getParent().illuminated)
                .forEach(hidden::add);
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture), (p, buffer) -> {
            // The model renders into a PoseStack, so the collector's pose and normal are copied
            // into a fresh one.
            PoseStack drawn = new PoseStack();
            drawn.last().pose().set(p.pose());
            drawn.last().normal().set(p.normal());
            // In first person the reticle is drawn by the reticle renderer, not with the body.
            boolean[] visible = new boolean[hidden.size()];
            // The flags are saved and cleared inside the callback, when the geometry is built, not
            // at submit time. When reticle is false, the &= leaves each flag as it was.
            for (int i = 0; i < visible.length; i++) {
                visible[i] = hidden.get(i).visible;
                hidden.get(i).visible &= !reticle;
            }
            // The finally block puts the flags back even if render throws. The parts belong to the
            // shared model, so otherwise later draws would keep them hidden.
            try {
                model.render(drawn, buffer, context, light, overlay);
            } finally {
                for (int i = 0; i < visible.length; i++) hidden.get(i).visible = visible[i];
            }
        });
        if (!reticle) return;
        Minecraft mc = Minecraft.getInstance();
        // Aiming progress at the current partial tick; any value above 0 counts as aimed for the
        // mask below.
        float aiming = IClientPlayerGunOperator.fromLocalPlayer(mc.player)
                .getClientAimingProgress(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        BedrockPart lens = model.getNode(BedrockAttachmentModel.SCOPE_LENS);
        // The mask needs all four conditions: a scope (not just a sight), a lens node, some
        // aiming, and the config switch enabled.
        boolean mask = model.isScope() && lens != null && aiming > 0 && RenderConfig.SCOPE_MASK_ENABLE.get();
        if (mask) {
            List<Vector3f> corners = new ArrayList<>();
            lens.getCubes().forEach(cube -> {
                for (BedrockPolygon polygon : cube.getPolygons()) {
                    // Lens polygon corners go from pixels to block units, so 8 becomes 0.5.
                    // Corners shared by polygons are added once per polygon.
                    polygon.positions().forEach(corner -> corners.add(new Vector3f(corner).div(16.0F)));
                }
            });
            // The corners are placed with the current pose moved through the lens bone's chain.
            ScopeMaskRenderer.submitMask(model.getScopeLens(), GunItemRendererWrapper.nodePose(pose.last(), lens).last().pose(),
                    corners, true);
        }
        // The reticle renderer gets this attachment's pose, light, overlay, aiming progress and
        // mask state, and calls back into submit for each reticle snapshot.
        IReticleRenderer.GEOMETRY.submit(new IReticleRenderer.Context() {
            @Override
            public PoseStack poseStack() {
                return pose;
            }

            @Override
            public ItemDisplayContext displayContext() {
                return context;
            }

            @Override
            public int light() {
                return light;
            }

            @Override
            public int overlay() {
                return overlay;
            }

            @Override
            public float aimingProgress() {
                return aiming;
            }

            @Override
            public boolean maskActive() {
                return mask;
            }

            @Override
            public void submit(BedrockRenderSnapshot snapshot, boolean illuminated) {
                // Etched parts draw inside the mask; illuminated ones full-bright, inside the mask when there is one.
                RenderType body = mask ? ScopeBodyRenderTypes.clipped(texture) : RenderTypes.entityCutout(texture);
                // Illuminated parts get their light from IlluminatedLights.resolve; the others
                // keep the item's light.
                int lit = illuminated ? IlluminatedLights.resolve(light) : light;
                collector.submitCustomGeometry(pose, illuminated ? IlluminatedMaterials.forBody(body, true) : body,
                        (p, buffer) -> snapshot.render(buffer, lit));
            }
        }, model.getScopeNodes());
        // Runs only when a mask was submitted above, after the reticle submits.
        if (mask) ScopeRenderTypes.applyLens();
    }
}
