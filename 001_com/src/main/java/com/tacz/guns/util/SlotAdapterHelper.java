/*
 * Stores the chosen slot adapter id for each attachment type in a "SlotAdapters" compound on the
 * gun's tag, and decides what each slot accepts. A gun's usable adapters come from its
 * allow-attachment tags whose path starts with "adapter/". These tags are expanded into adapter
 * ids and filtered to the asked slot. A stored choice takes effect only while it is still among
 * those adapters; otherwise the gun's own tag matching decides directly.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonSlotAdapterIndex;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class SlotAdapterHelper {
    private static final String SLOT_ADAPTERS_TAG = "SlotAdapters";
    private static final String TAG_PREFIX = "#";
    private static final String ADAPTER_TAG_PATH_PREFIX = "adapter/";

    private SlotAdapterHelper() {
    }

    public static void setSlotAdapter(ItemStack gunStack, AttachmentType type, Identifier adapterId) {
        if (gunStack.isEmpty() || type == null || adapterId == null) {
            return;
        }
        // getCompoundOrEmpty may hand back a new compound, so it is put back to make sure the
        // entry is saved.
        ItemNbtUtils.updateTag(gunStack, tag -> {
            CompoundTag adapters = tag.getCompoundOrEmpty(SLOT_ADAPTERS_TAG);
            adapters.putString(slotKey(type), adapterId.toString());
            tag.put(SLOT_ADAPTERS_TAG, adapters);
        });
    }

    @Nullable
    public static Identifier getSlotAdapter(ItemStack gunStack, AttachmentType type) {
        if (gunStack.isEmpty() || type == null) {
            return null;
        }
        // A stored string that isn't a valid id reads back as null, just like a missing entry.
        return ItemNbtUtils.getTag(gunStack)
                .getCompound(SLOT_ADAPTERS_TAG)
                .flatMap(adapters -> adapters.getString(slotKey(type)))
                .map(Identifier::tryParse)
                .orElse(null);
    }

    public static void removeSlotAdapter(ItemStack gunStack, AttachmentType type) {
        if (gunStack.isEmpty() || type == null) {
            return;
        }
        // When the last entry goes, the whole compound is dropped so no empty tag is left behind.
        ItemNbtUtils.updateTag(gunStack, tag -> tag.getCompound(SLOT_ADAPTERS_TAG).ifPresent(adapters -> {
            adapters.remove(slotKey(type));
            if (adapters.isEmpty()) {
                tag.remove(SLOT_ADAPTERS_TAG);
            } else {
                tag.put(SLOT_ADAPTERS_TAG, adapters);
            }
        }));
    }

    public static boolean allowsDirectAttachment(ItemStack gunStack, Identifier attachmentId) {
        Identifier gunId = getHostGunId(gunStack);
        return gunId != null && attachmentId != null && AllowAttachmentTagMatcher.match(gunId, attachmentId);
    }

    public static List<Map.Entry<Identifier, CommonSlotAdapterIndex>> getAvailableSlotAdapters(ItemStack gunStack, AttachmentType attachmentType) {
        Identifier gunId = getHostGunId(gunStack);
        if (gunId == null || attachmentType == null || attachmentType == AttachmentType.NONE) {
            return List.of();
        }
        Set<String> allowTags = CommonAssetsManager.get().getAllowAttachmentTags(gunId);
        if (allowTags == null || allowTags.isEmpty()) {
            return List.of();
        }
        Map<Identifier, CommonSlotAdapterIndex> result = new LinkedHashMap<>();
        Set<String> allowedRoots = new LinkedHashSet<>();
        // Only entries written as a tag, such as "#x:adapter/rail", become roots; "#x:scope" and
        // bare ids are skipped.
        for (String value : allowTags) {
            Identifier id = parseTag(value);
            if (id != null && id.getPath().startsWith(ADAPTER_TAG_PATH_PREFIX)) {
                allowedRoots.add(value);
            }
        }
        // The LinkedHashMap keeps the expansion order and drops duplicate ids. An id is kept only
        // when it has a known adapter index for this slot.
        for (Identifier adapterId : AllowAttachmentTagMatcher.expand(allowedRoots, null, CommonAssetsManager.get()::getAttachmentTags)) {
            TimelessAPI.getCommonSlotAdapterIndex(adapterId)
                    .filter(index -> index.getSlot() == attachmentType)
                    .ifPresent(index -> result.put(adapterId, index));
        }
        // The result is a list of copied entries detached from the working map.
        return result.entrySet().stream()
                .map(entry -> Map.<Identifier, CommonSlotAdapterIndex>entry(entry.getKey(), entry.getValue()))
                .toList();
    }

    public static boolean isSlotAdapterAvailable(ItemStack gunStack, AttachmentType attachmentType, Identifier adapterId) {
        if (adapterId == null) {
            return false;
        }
        return getAvailableSlotAdapters(gunStack, attachmentType).stream()
                .anyMatch(entry -> entry.getKey().equals(adapterId));
    }

    @Nullable
    public static Identifier getSelectedAvailableSlotAdapter(ItemStack gunStack, AttachmentType attachmentType) {
        // With no adapters registered at all, stored choices are ignored.
        if (TimelessAPI.getAllCommonSlotAdapterIndex().isEmpty()) {
            return null;
        }
        Identifier selected = getSlotAdapter(gunStack, attachmentType);
        if (selected == null) {
            return null;
        }
        // A stored choice that is no longer offered reads as null, so a stale tag falls back to
        // direct matching.
        return isSlotAdapterAvailable(gunStack, attachmentType, selected) ? selected : null;
    }

    public static boolean allowsAttachment(ItemStack gunStack, AttachmentType attachmentType, Identifier attachmentId) {
        if (attachmentType == null || attachmentType == AttachmentType.NONE || attachmentId == null) {
            return false;
        }
        // Once an adapter is chosen, only that adapter decides; the gun's own allow tags are not
        // checked.
        Identifier selected = getSelectedAvailableSlotAdapter(gunStack, attachmentType);
        if (selected == null) {
            return allowsDirectAttachment(gunStack, attachmentId);
        }
        return TimelessAPI.getCommonSlotAdapterIndex(selected)
                .map(index -> index.allowsAttachment(attachmentId))
                .orElse(false);
    }

    @Nullable
    public static Identifier getEffectiveSlotAdapter(ItemStack gunStack, AttachmentType attachmentType, Identifier attachmentId) {
        // Returns the chosen adapter only when it accepts this attachment, and null otherwise.
        Identifier selected = getSelectedAvailableSlotAdapter(gunStack, attachmentType);
        if (selected == null || attachmentId == null) {
            return null;
        }
        return TimelessAPI.getCommonSlotAdapterIndex(selected)
                .filter(index -> index.allowsAttachment(attachmentId))
                .map(index -> selected)
                .orElse(null);
    }

    public static boolean allowsSlotAdapters(ItemStack gunStack) {
        return getHostGunId(gunStack) != null;
    }

    @Nullable
    private static Identifier parseTag(String value) {
        if (value != null && value.startsWith(TAG_PREFIX)) {
            return Identifier.tryParse(value.substring(TAG_PREFIX.length()));
        }
        return null;
    }

    /**
     * Keys are enum constant names, so renaming a constant leaves earlier stored choices
     * unreachable.
     */
    private static String slotKey(AttachmentType type) {
        return type.name();
    }

    @Nullable
    private static Identifier getHostGunId(ItemStack gunStack) {
        IGun iGun = IGun.getIGunOrNull(gunStack);
        return iGun == null ? null : iGun.getGunId(gunStack);
    }
}
