/*
 * Turns a display-gun snapshot into captured geometry for a mesh collector, all synchronously.
 * capture resolves the client index for each attachment slot and configures the gun's display
 * model instance with them. It then builds a pose for the display context and emits the gun bone
 * tree and each attachment's models through renderModel. forEachAttachmentModel holds the
 * attachment layering (slot adapter, overlay variant, then base, replacement or LOD model) behind
 * a visitor, and renderAttachments is the visitor that writes into the collector. capture returns
 * false before emitting anything when the stack is not a gun, an attachment index is missing or
 * the context has no transform.
 */
package com.tacz.guns.client.renderer.block;

import com.github.solnora.simplebedrockmodel.v2.client.mesh.capture.GeometryCollector;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.DisplayGunModelInstance;
import com.tacz.guns.client.model.ExternalGunModel;
import com.tacz.guns.client.renderer.external.ExternalGunAppearance;
import com.tacz.guns.client.renderer.item.SbmGunTransforms;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.client.resource.index.ClientSlotAdapterIndex;
import com.tacz.guns.client.resource.pojo.TransformScale;
import com.tacz.guns.util.SlotAdapterHelper;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.Pair;
import org.joml.Vector3f;

/** Synchronously captures one display-gun model contribution for the shared world mesh renderer. */
public class DisplayGunGeometry {
    private DisplayGunGeometry() {
    }

    /**
     * Returns null, not a partial map, as soon as any attachment's client index is absent, which
     * makes capture give up. Slots whose stack yields no IAttachment are simply left out. NONE is
     * never a key.
     */
    public static EnumMap<AttachmentType, ClientAttachmentIndex> resolveAttachments(IGun gun, ItemStack stack) {
        EnumMap<AttachmentType, ClientAttachmentIndex> out = new EnumMap<>(AttachmentType.class);
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) continue;
            ItemStack attachment = effectiveAttachment(gun, stack, type);
            if (attachment.m_41619_()) continue;
            var gunAtt = IAttachment.getIAttachmentOrNull(attachment);
            if (gunAtt == null) {
                continue;
            }
            var attachmentId = gunAtt.getAttachmentId(attachment);
            var maybeIndex = TimelessAPI.getClientAttachmentIndex(attachmentId);
            if (maybeIndex.isEmpty()) {
                return null;
            }
            out.put(type, maybeIndex.get());
        }
        return out;
    }

    /**
     * An installed attachment wins; otherwise the gun's builtin attachment for that type is
     * returned. Both resolveAttachments and forEachAttachmentModel resolve stacks this way, so
     * they agree on each slot.
     */
    public static ItemStack effectiveAttachment(IGun gun, ItemStack stack, AttachmentType type) {
        ItemStack installed = gun.getAttachment(stack, type);
        if (!installed.m_41619_()) {
            return installed;
        }
        return gun.getBuiltinAttachment(stack, type);
    }

    public static boolean capture(ExternalGunAppearance.Snapshot snapshot, ItemDisplayContext context,
                                  GeometryCollector collector) {
        // Same as the full overload, without the extra offset for the FIXED context.
        return capture(snapshot, context, false, collector);
    }

    public static boolean capture(ExternalGunAppearance.Snapshot snapshot, ItemDisplayContext context,
                                  boolean compensateItemRenderer, GeometryCollector collector) {
        ItemStack stack = snapshot.stack();
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) {
            return false;
        }
        EnumMap<AttachmentType, ClientAttachmentIndex> attachments = resolveAttachments(iGun, stack);
        if (attachments == null) {
            return false;
        }
        ExternalGunModel model = snapshot.model();
        DisplayGunModelInstance instance = model.displayInstance();
        // The display instance is configured with the gun, stack and attachment indices before the
        // transform and draw steps. Those steps read it through the bone tree and
        // attachmentPosition.
        instance.configureGun(iGun, stack, attachments);
        // A fresh PoseStack, so the display transform starts from identity.
        PoseStack pose = new PoseStack();
        if (!applyTransform(snapshot, context, compensateItemRenderer, pose)) {
            return false;
        }
        renderModel(model, instance, pose, snapshot.texture(), collector);
        renderAttachments(instance, pose, snapshot.useLod(), iGun, stack, attachments, collector);
        return true;
    }

    /** Applies the display transform used by SBM capture before rendering the model tree. */
    public static boolean applyTransform(ExternalGunAppearance.Snapshot snapshot, ItemDisplayContext context,
                                         boolean compensateItemRenderer, PoseStack pose) {
        ExternalGunModel model = snapshot.model();
        TransformScale scale = snapshot.display().getTransform().getScale();
        // Only FIXED, GROUND and THIRD_PERSON_RIGHT_HAND are handled, and any other context
        // returns false. GROUND and third person always apply a 0.5, 0.5, 0.5 offset first, FIXED
        // only when compensateItemRenderer is true. A missing scale block passes null to the
        // SbmGunTransforms helper.
        switch (context) {
            case FIXED -> {
                if (compensateItemRenderer) {
                    pose.m_85837_(0.5D, 0.5D, 0.5D);
                }
                SbmGunTransforms.applyFixed(pose, model, scale == null ? null : scale.getFixed());
            }
            case GROUND -> {
                pose.m_85837_(0.5D, 0.5D, 0.5D);
                SbmGunTransforms.applyGround(pose, model, scale == null ? null : scale.getGround());
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.5D, 0.5D, 0.5D);
                SbmGunTransforms.applyThirdPerson(pose, model, scale == null ? null : scale.getThirdPerson());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    public static void renderAttachments(DisplayGunModelInstance instance, PoseStack pose, boolean useLod,
                                         IGun iGun, ItemStack stack,
                                         EnumMap<AttachmentType, ClientAttachmentIndex> attachments,
                                         GeometryCollector collector) {
        // Each attachment model is drawn with its own displayInstance, not the gun's.
        forEachAttachmentModel(instance, pose, useLod, iGun, stack, attachments,
                (model, texture, attachment, modelPose) -> renderModel(
                        model, model.displayInstance(), modelPose, texture, collector));
    }

    /** Visits every resolved attachment model without invoking an actual renderer backend. */
    public static void forEachAttachmentModel(DisplayGunModelInstance instance, PoseStack pose, boolean useLod,
                                              IGun iGun, ItemStack stack,
                                              EnumMap<AttachmentType, ClientAttachmentIndex> attachments,
                                              AttachmentModelVisitor visitor) {
        // Only types present in the map are visited, so the result of resolveAttachments decides
        // which slots draw. The stack is fetched again to obtain the attachment id.
        for (Map.Entry<AttachmentType, ClientAttachmentIndex> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            ClientAttachmentIndex index = entry.getValue();
            ItemStack attachment = effectiveAttachment(iGun, stack, type);
            var gunAtt = IAttachment.getIAttachmentOrNull(attachment);
            if (gunAtt == null)
                continue;
            var attachmentId = gunAtt.getAttachmentId(attachment);
            // A negative position means the configured instance has no placement for this type,
            // and the slot is skipped.
            int position = instance.attachmentPosition(type);
            if (position < 0) continue;
            // Each attachment gets its own PoseStack, seeded by multiplying its identity top entry
            // by the gun pose's two matrices. Pivots and mount offsets therefore never leak into
            // the next slot or into the caller's pose.
            PoseStack attachmentPose = new PoseStack();
            attachmentPose.m_85850_().m_252922_().mul(pose.m_85850_().m_252922_());
            attachmentPose.m_85850_().m_252943_().mul(pose.m_85850_().m_252943_());
            SbmGunTransforms.applyBonePivot(attachmentPose, instance, position);
            ExternalGunModel attachmentModel = null;
            ResourceLocation modelTexture = null;

            // Order matters. The slot adapter model is visited first at the bone pivot, then its
            // mount offset moves the pose. An overlay-mode variant is visited next and moves the
            // pose further, and the main attachment model is drawn last at the accumulated offset.
            ResourceLocation adapterId = SlotAdapterHelper.getEffectiveSlotAdapter(stack, type, attachmentId);
            ClientSlotAdapterIndex adapter = adapterId == null ? null
                    : TimelessAPI.getClientSlotAdapterIndex(adapterId).orElse(null);
            if (adapter != null) {
                visitOptionalModel(adapter.getExternalModel(), adapter.getModelTexture(),
                        ItemStack.f_41583_, attachmentPose, visitor);
                applyMountOffset(attachmentPose, adapter.getMountOffset());
            }

            ClientAttachmentVariantIndex variant = TimelessAPI.getClientAttachmentVariantIndex(attachment).orElse(null);
            if (variant != null && variant.isOverlayMode()) {
                visitOptionalModel(variant.getExternalModel(), variant.getModelTexture(),
                        attachment, attachmentPose, visitor);
                applyMountOffset(attachmentPose, variant.getMountOffset());
            }

            // The model is chosen by priority. The index model is the default. A replace-mode
            // variant's external model replaces it only when the variant has both an attachment
            // model and a texture. The LOD pair overrides both whenever useLod is set and the
            // index has one.
            attachmentModel = index.getExternalModel();
            modelTexture = index.getModelTexture();
            if (variant != null && variant.isReplaceMode() &&
                    variant.getAttachmentModel() != null && variant.getModelTexture() != null) {
                attachmentModel = variant.getExternalModel();
                modelTexture = variant.getModelTexture();
            }
            Pair<ExternalGunModel, ResourceLocation> lod = index.getExternalLodModel();
            if (useLod && lod != null) {
                attachmentModel = lod.getLeft();
                modelTexture = lod.getRight();
            }
            // visitOptionalModel skips a null model or texture, so a slot without a usable model
            // emits nothing for its main model.
            visitOptionalModel(attachmentModel, modelTexture, attachment, attachmentPose, visitor);
        }
    }

    @FunctionalInterface
    public interface AttachmentModelVisitor {
        void accept(ExternalGunModel model, ResourceLocation texture, ItemStack stack, PoseStack pose);
    }

    private static void visitOptionalModel(ExternalGunModel model, ResourceLocation texture, ItemStack stack,
                                           PoseStack pose, AttachmentModelVisitor visitor) {
        if (model != null && texture != null) {
            visitor.accept(model, texture, stack, pose);
        }
    }

    private static void applyMountOffset(PoseStack pose, Vector3f offset) {
        if (offset != null) {
            // Offsets are divided by 16 and x is negated, so (8, 4, 0) moves the pose by (-0.5,
            // 0.25, 0).
            pose.m_252880_(-offset.x() / 16.0F, offset.y() / 16.0F, offset.z() / 16.0F);
        }
    }

    public static void renderModel(ExternalGunModel model, DisplayGunModelInstance instance, PoseStack pose,
                                   ResourceLocation texture, GeometryCollector collector) {
        // The collector is asked for a QUADS buffer keyed by two render types for the texture, a
        // regular one and DisplayGunRenderType's emissive one. The bone tree is written with every
        // colour component at 1.
        VertexConsumer vc = collector.buffer(
                RenderType.m_110452_(texture),
                DisplayGunRenderType.emissive(texture),
                VertexFormat.Mode.QUADS);
        model.model().renderBoneTree(instance, pose, vc, 0,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f, true, true);
    }
}
