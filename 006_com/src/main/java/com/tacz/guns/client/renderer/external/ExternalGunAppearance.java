/*
 * Decides whether a gun item stack can be drawn from external models and, if it can, builds near
 * and far snapshots keyed by everything that shapes its geometry. resolve collects one
 * AttachmentModels per attachment slot through attachmentModels, asks the gun display and every
 * attachment to prepare their external models, and answers PENDING until all of them report ready.
 * It then checks that each source model has an external form, answering UNSUPPORTED when one is
 * missing. Finally it builds GeometryKeys from the resource revision, display id, attachment keys,
 * bullet and ammo state and the LOD flag.
 */
package com.tacz.guns.client.renderer.external;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.ExternalGunModel;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.client.resource.index.ClientSlotAdapterIndex;
import com.tacz.guns.util.SlotAdapterHelper;
import com.tacz.guns.util.VariantHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

public class ExternalGunAppearance {

    private ExternalGunAppearance() {
    }

    /**
     * Identifies one attachment's share of the geometry; variantId is null when no variant index
     * resolved, and slotAdapterId is null when the selected adapter had no client index.
     */
    public record AttachmentKey(AttachmentType type, ResourceLocation id,
                                @Nullable ResourceLocation variantId,
                                @Nullable ResourceLocation slotAdapterId) {
    }

    /**
     * Two keys are equal only when revision, display id, the attachment list in slot order, both
     * ammo flags and the LOD flag all match; the revision comes from ClientIndexManager, so a
     * resource change yields a different key.
     */
    public record GeometryKey(long resourceRevision, ResourceLocation displayId,
                              List<AttachmentKey> attachments, boolean bullet, boolean ammo,
                              boolean useLod) {
    }

    public record Snapshot(GeometryKey key, ItemStack stack, GunDisplayInstance display,
                           ExternalGunModel model, ResourceLocation texture, boolean useLod) {
    }

    /**
     * far is the very same object as near when neither the gun nor any attachment has an LOD
     * model.
     */
    public record Variants(Snapshot near, Snapshot far) {
        public Snapshot select(boolean useLod) {
            return useLod ? far : near;
        }
    }

    public enum Status {
        READY,
        PENDING,
        UNSUPPORTED
    }

    /**
     * variants is non-null only for READY; the two shared constants cover the other statuses.
     */
    public record Resolution(Status status, @Nullable Variants variants) {
        public static final Resolution PENDING = new Resolution(Status.PENDING, null);
        public static final Resolution UNSUPPORTED = new Resolution(Status.UNSUPPORTED, null);

        public boolean pending() {
            return status == Status.PENDING;
        }
    }

    public static Resolution resolve(ItemStack source) {
        return resolve(source, true);
    }

    /**
     * copyStack chooses whether the snapshots hold the result of m_41777_ on source or source
     * itself; the one-argument overload passes true.
     */
    public static Resolution resolve(ItemStack source, boolean copyStack) {
        if (source.m_41619_()) {
            return Resolution.UNSUPPORTED;
        }
        IGun gun = IGun.getIGunOrNull(source);
        if (gun == null) {
            return Resolution.UNSUPPORTED;
        }
        GunDisplayInstance display = TimelessAPI.getGunDisplay(source).orElse(null);
        if (display == null) {
            return Resolution.UNSUPPORTED;
        }
        // A null list means some installed attachment id has no client index.
        List<AttachmentModels> dependencies = attachmentModels(gun, source);
        if (dependencies == null) {
            return Resolution.UNSUPPORTED;
        }
        // &= evaluates its right side every time, so each prepare call runs even after an earlier
        // one failed, and every dependency gets its prepare call in the same pass.
        boolean prepared = display.getExternalModels().prepare();
        for (AttachmentModels dependency : dependencies) {
            prepared &= dependency.prepare();
        }
        if (!prepared) {
            return Resolution.PENDING;
        }
        ExternalGunModel model = display.getExternalGunModel();
        if (model == null) {
            return Resolution.UNSUPPORTED;
        }
        ResourceLocation texture = display.getModelTexture();
        Pair<ExternalGunModel, ResourceLocation> lod = display.getExternalLodModel();
        // && binds tighter than ||, so this rejects a missing texture, or a gun that has an LOD
        // model whose external form is missing.
        if (texture == null || display.getLodModel() != null && lod == null) {
            return Resolution.UNSUPPORTED;
        }

        ItemStack stack = copyStack ? source.m_41777_() : source;
        List<AttachmentKey> attachments = new ArrayList<>();
        boolean lodAffectsGeometry = lod != null;
        for (AttachmentModels dependency : dependencies) {
            if (!dependency.supported()) {
                return Resolution.UNSUPPORTED;
            }
            // Any attachment with an LOD model also makes the far snapshot differ from the near
            // one.
            lodAffectsGeometry |= dependency.index().getLodModel() != null;
            attachments.add(dependency.key());
        }

        long revision = ClientIndexManager.resourceRevision();
        // An unmodifiable copy shared by both keys, so later changes to the working list cannot
        // alter key equality.
        List<AttachmentKey> attachmentKeys = List.copyOf(attachments);
        boolean bullet = gun.hasBulletInBarrel(stack);
        boolean ammo = gun.getCurrentAmmoCount(stack) > 0;
        GeometryKey nearKey = new GeometryKey(
                revision, display.getDisplayId(), attachmentKeys,
                bullet, ammo, false);
        Snapshot near = new Snapshot(nearKey, stack, display, model, texture, false);
        Snapshot far = near;
        if (lodAffectsGeometry) {
            // Example: a gun without LOD but with an attachment that has one leaves lod null while
            // lodAffectsGeometry is true, so far reuses the near model and texture and differs
            // only in its useLod flag and key.
            ExternalGunModel farModel = lod == null ? model : lod.getLeft();
            ResourceLocation farTexture = lod == null ? texture : lod.getRight();
            if (farModel == null || farTexture == null) {
                return Resolution.UNSUPPORTED;
            }
            GeometryKey farKey = new GeometryKey(
                    revision, display.getDisplayId(), attachmentKeys,
                    bullet, ammo, true);
            far = new Snapshot(farKey, stack, display, farModel, farTexture, true);
        }
        return new Resolution(Status.READY, new Variants(near, far));
    }

    /**
     * Bundles an attachment's key with its client index and the optional variant and slot adapter
     * indexes found for it.
     */
    public record AttachmentModels(AttachmentKey key, ClientAttachmentIndex index,
                                   @Nullable ClientAttachmentVariantIndex variant,
                                   @Nullable ClientSlotAdapterIndex adapter) {
        /**
         * Uses the same non-short-circuit &= as resolve, so the variant and adapter are prepared
         * even when the base index is not ready.
         */
        public boolean prepare() {
            boolean prepared = index.getExternalModels().prepare();
            if (variant != null) {
                prepared &= variant.getExternalModels().prepare();
            }
            if (adapter != null) {
                prepared &= adapter.getExternalModels().prepare();
            }
            return prepared;
        }

        /**
         * Every source model that has both a model and a texture must also have an external model;
         * the base check is skipped when a replace-mode variant supplies its own model and
         * texture, since then the variant's own check applies instead.
         */
        public boolean supported() {
            boolean replacesBase = variant != null
                    && variant.isReplaceMode()
                    && variant.getAttachmentModel() != null
                    && variant.getModelTexture() != null;
            if (!replacesBase && index.getAttachmentModel() != null
                    && index.getModelTexture() != null
                    && index.getExternalModel() == null) {
                return false;
            }
            if (variant != null
                    && variant.getAttachmentModel() != null
                    && variant.getModelTexture() != null
                    && variant.getExternalModel() == null) {
                return false;
            }
            // The LOD check ignores textures: any LOD model without an external LOD model makes
            // the attachment unsupported.
            if (index.getLodModel() != null && index.getExternalLodModel() == null) {
                return false;
            }
            return adapter == null
                    || adapter.getAdapterModel() == null
                    || adapter.getModelTexture() == null
                    || adapter.getExternalModel() != null;
        }
    }

    /**
     * Walks every attachment type except NONE, falling back to the built-in attachment when
     * m_41619_ is true for the installed one; slots whose stack is not an IAttachment are skipped,
     * while an id with no client index aborts the whole list with null.
     */
    @Nullable
    public static List<AttachmentModels> attachmentModels(IGun gun, ItemStack stack) {
        List<AttachmentModels> models = new ArrayList<>();
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) {
                continue;
            }
            ItemStack attached = gun.getAttachment(stack, type);
            if (attached.m_41619_()) {
                attached = gun.getBuiltinAttachment(stack, type);
            }
            IAttachment item = IAttachment.getIAttachmentOrNull(attached);
            if (item == null) {
                continue;
            }
            ResourceLocation id = item.getAttachmentId(attached);
            ClientAttachmentIndex index = TimelessAPI.getClientAttachmentIndex(id).orElse(null);
            if (index == null) {
                return null;
            }
            ClientAttachmentVariantIndex variant = TimelessAPI
                    .getClientAttachmentVariantIndex(attached).orElse(null);
            ResourceLocation variantId = variant == null ? null : VariantHelper.getVariant(attached);
            ResourceLocation selectedAdapter = SlotAdapterHelper.getEffectiveSlotAdapter(stack, type, id);
            ClientSlotAdapterIndex adapter = selectedAdapter == null ? null
                    : TimelessAPI.getClientSlotAdapterIndex(selectedAdapter).orElse(null);
            AttachmentKey key = new AttachmentKey(
                    type, id, variantId,
                    adapter == null ? null : selectedAdapter);
            models.add(new AttachmentModels(key, index, variant, adapter));
        }
        return models;
    }
}
