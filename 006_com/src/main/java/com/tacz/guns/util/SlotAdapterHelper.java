/*
 * Records one adapter choice per attachment slot on a gun stack, in a compound keyed by the slot's
 * enum name, and decides what each slot accepts. The adapters a gun can use come from its
 * allow-attachment tags. Only tags whose path starts with "adapter/" are expanded, recursively,
 * into adapter ids whose index matches the slot. A stored choice counts only while it is still in
 * that available list. Without a valid choice, attachments fall back to the gun's direct tag
 * match. With one, the adapter's index alone decides.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonSlotAdapterIndex;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Slot adapter selections stored on gun ItemStacks.
 */
public final class SlotAdapterHelper {
    /** ItemStack NBT root: {@code SlotAdapters: { "<slot type name>": "<adapter id>", ... }} */
    private static final String SLOT_ADAPTERS_TAG = "SlotAdapters";
    /**
     * A raw tag value beginning with this marker refers to another tag rather than to an id.
     */
    private static final String TAG_PREFIX = "#";

    /**
     * Only allow tags under this path are treated as adapter tags.
     */
    private static final String ADAPTER_TAG_PATH_PREFIX = "adapter/";

    private SlotAdapterHelper() {}

    /** Set the selected adapter for a slot. */
    public static void setSlotAdapter(ItemStack gun, AttachmentType slot, ResourceLocation adapterId) {
        if (gun.m_41619_() || slot == null || adapterId == null) {
            return;
        }
        CompoundTag tag = gun.m_41784_();
        CompoundTag adapters = tag.m_128469_(SLOT_ADAPTERS_TAG);
        // Each slot has one key, so a later call replaces the earlier choice for that slot.
        adapters.m_128359_(slotKey(slot), adapterId.toString());
        tag.m_128365_(SLOT_ADAPTERS_TAG, adapters);
    }

    /** Get the selected adapter for a slot. */
    @Nullable
    public static ResourceLocation getSlotAdapter(ItemStack gun, AttachmentType slot) {
        if (gun.m_41619_() || slot == null) {
            return null;
        }
        CompoundTag root = gun.m_41783_();
        // Yields null unless the adapters entry exists with the expected compound type and the
        // slot's entry has the expected string type.
        if (root == null || !root.m_128425_(SLOT_ADAPTERS_TAG, 10)) {
            return null;
        }
        CompoundTag adapters = root.m_128469_(SLOT_ADAPTERS_TAG);
        String key = slotKey(slot);
        if (!adapters.m_128425_(key, 8)) {
            return null;
        }
        return ResourceLocation.m_135820_(adapters.m_128461_(key));
    }

    /** Clear a slot's adapter selection. */
    public static void removeSlotAdapter(ItemStack gun, AttachmentType slot) {
        if (gun.m_41619_() || slot == null) {
            return;
        }
        CompoundTag root = gun.m_41783_();
        if (root == null || !root.m_128425_(SLOT_ADAPTERS_TAG, 10)) {
            return;
        }
        CompoundTag adapters = root.m_128469_(SLOT_ADAPTERS_TAG);
        adapters.m_128473_(slotKey(slot));
        // When the last choice is cleared, the whole adapters entry is dropped, so later lookups
        // fail at the root check.
        if (adapters.m_128456_()) {
            root.m_128473_(SLOT_ADAPTERS_TAG);
        } else {
            root.m_128365_(SLOT_ADAPTERS_TAG, adapters);
        }
    }

    /**
     * Matches the gun's allow tags against the attachment with AllowAttachmentTagMatcher. Non-gun
     * stacks and a null id give false.
     */
    public static boolean allowsDirectAttachment(ItemStack gun, ResourceLocation attachmentId) {
        ResourceLocation gunId = getHostGunId(gun);
        return gunId != null && attachmentId != null && AllowAttachmentTagMatcher.match(gunId, attachmentId);
    }

    /**
     * Results keep the order in which adapters were first found, and each adapter appears once.
     */
    public static List<Map.Entry<ResourceLocation, CommonSlotAdapterIndex>> getAvailableSlotAdapters(
            ItemStack gun, AttachmentType slot) {
        ResourceLocation gunId = getHostGunId(gun);
        if (gunId == null || slot == null || slot == AttachmentType.NONE) {
            return List.of();
        }
        Set<String> allowTags = CommonAssetsManager.get().getAllowAttachmentTags(gunId);
        if (allowTags == null || allowTags.isEmpty()) {
            return List.of();
        }

        LinkedHashMap<ResourceLocation, CommonSlotAdapterIndex> result = new LinkedHashMap<>();
        // One visited set is shared across all top-level tags. A tag reachable from several places
        // is expanded only once, and cycles end.
        Set<ResourceLocation> visitedTags = new HashSet<>();
        for (String rawTag : allowTags) {
            ResourceLocation tagId = parseTag(rawTag);
            if (tagId == null || !tagId.m_135815_().startsWith(ADAPTER_TAG_PATH_PREFIX)) {
                continue;
            }
            expandAdapterTag(tagId, slot, visitedTags, result);
        }
        // The entries are copied into Map.entry pairs and returned as an unmodifiable list.
        return result.entrySet().stream()
                .map(entry -> Map.entry(entry.getKey(), entry.getValue()))
                .toList();
    }

    public static boolean isSlotAdapterAvailable(ItemStack gun, AttachmentType slot, ResourceLocation adapterId) {
        if (adapterId == null) {
            return false;
        }
        return getAvailableSlotAdapters(gun, slot).stream()
                .anyMatch(entry -> entry.getKey().equals(adapterId));
    }

    @Nullable
    public static ResourceLocation getSelectedAvailableSlotAdapter(ItemStack gun, AttachmentType slot) {
        // A stored choice is ignored once the gun's tags no longer offer it for this slot, for
        // example after data changes.
        ResourceLocation stored = getSlotAdapter(gun, slot);
        if (stored == null) {
            return null;
        }
        return isSlotAdapterAvailable(gun, slot, stored) ? stored : null;
    }

    /**
     * A selected adapter replaces the direct rule entirely. An attachment the gun allows directly
     * is still rejected if the adapter does not list it, and an adapter with no index gives false.
     */
    public static boolean allowsAttachment(ItemStack gun, AttachmentType slot, ResourceLocation attachmentId) {
        if (slot == null || slot == AttachmentType.NONE || attachmentId == null) {
            return false;
        }
        ResourceLocation selected = getSelectedAvailableSlotAdapter(gun, slot);
        if (selected == null) {
            return allowsDirectAttachment(gun, attachmentId);
        }
        return TimelessAPI.getCommonSlotAdapterIndex(selected)
                .map(index -> index.allowsAttachment(attachmentId))
                .orElse(false);
    }

    @Nullable
    public static ResourceLocation getEffectiveSlotAdapter(ItemStack gun, AttachmentType slot, ResourceLocation attachmentId) {
        ResourceLocation selected = getSelectedAvailableSlotAdapter(gun, slot);
        if (selected == null || attachmentId == null) {
            return null;
        }
        return TimelessAPI.getCommonSlotAdapterIndex(selected)
                .filter(index -> index.allowsAttachment(attachmentId))
                .map(index -> selected)
                .orElse(null);
    }

    /**
     * True for any gun stack, whether or not its tags offer any adapters.
     */
    public static boolean allowsSlotAdapters(ItemStack gun) {
        return getHostGunId(gun) != null;
    }

    /** Collects adapters for the slot from a tag, following nested tags once each. */
    private static void expandAdapterTag(
            ResourceLocation tagId,
            AttachmentType slot,
            Set<ResourceLocation> visitedTags,
            LinkedHashMap<ResourceLocation, CommonSlotAdapterIndex> result) {
        if (!visitedTags.add(tagId)) {
            return;
        }
        Set<String> values = CommonAssetsManager.get().getAttachmentTags(tagId);
        if (values == null || values.isEmpty()) {
            return;
        }
        for (String rawValue : values) {
            // Values with the tag marker are expanded as nested tags. All other values are parsed
            // as adapter ids.
            ResourceLocation nestedTag = parseTag(rawValue);
            if (nestedTag != null) {
                expandAdapterTag(nestedTag, slot, visitedTags, result);
                continue;
            }
            ResourceLocation adapterId = ResourceLocation.m_135820_(rawValue);
            // The first occurrence of an adapter wins, and later duplicates are skipped.
            if (adapterId == null || result.containsKey(adapterId)) {
                continue;
            }
            // Ids with no adapter index, or whose adapter belongs to another slot, are left out.
            TimelessAPI.getCommonSlotAdapterIndex(adapterId)
                    .filter(index -> index.getSlot() == slot)
                    .ifPresent(index -> result.put(adapterId, index));
        }
    }

    @Nullable
    private static ResourceLocation parseTag(String rawTag) {
        if (rawTag == null || !rawTag.startsWith(TAG_PREFIX)) {
            return null;
        }
        // The marker is stripped before parsing, so "#tacz:adapter/rail" is parsed as
        // "tacz:adapter/rail".
        return ResourceLocation.m_135820_(rawTag.substring(TAG_PREFIX.length()));
    }

    private static String slotKey(AttachmentType slot) {
        // The enum constant name is the NBT key, so renaming a constant orphans choices already
        // stored under the old name.
        return slot.name();
    }

    @Nullable
    private static ResourceLocation getHostGunId(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? null : gun.getGunId(stack);
    }
}
