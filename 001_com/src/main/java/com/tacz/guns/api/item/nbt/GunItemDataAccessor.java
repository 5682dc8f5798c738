/*
 * Implements IGun's per-stack state on top of the item's custom data. Each getter reads one tag
 * and falls back to a default when it is absent, and each setter rewrites that tag. Counts are
 * clamped to zero or more on both read and write. Attachments are saved as whole item stacks, one
 * per slot. The implementing item supplies allowAttachment, which installAttachment consults.
 */
package com.tacz.guns.api.item.nbt;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.util.ItemNbtUtils;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a gun's state in the stack's custom data: ids, fire mode, loaded rounds, dummy ammo, heat,
 * the attachment lock and each installed attachment under "Attachment" + the type's name.
 */
public interface GunItemDataAccessor extends IGun {
    String GUN_ID_TAG = "GunId";
    String GUN_DISPLAY_ID_TAG = "GunDisplayId";
    String GUN_FIRE_MODE_TAG = "GunFireMode";
    String GUN_CURRENT_AMMO_COUNT_TAG = "GunCurrentAmmoCount";
    String GUN_HAS_BULLET_IN_BARREL = "HasBulletInBarrel";
    String GUN_DUMMY_AMMO = "DummyAmmo";
    String GUN_MAX_DUMMY_AMMO = "MaxDummyAmmo";
    String GUN_HEAT_TAG = "HeatAmount";
    String GUN_ATTACHMENT_LOCK = "AttachmentLock";
    /**
     * A slot's tag is this prefix plus the enum constant's name, e.g. SCOPE is kept under
     * AttachmentSCOPE, so renaming an AttachmentType constant loses what was stored under the old
     * name.
     */
    String GUN_ATTACHMENT_BASE = "Attachment";

    @Override
    default Identifier getGunId(ItemStack gun) {
        // An id string that fails to parse is treated like a missing one and yields the empty gun
        // id.
        return ItemNbtUtils.getTag(gun).getString(GUN_ID_TAG).map(Identifier::tryParse).orElse(DefaultAssets.EMPTY_GUN_ID);
    }

    @Override
    default void setGunId(ItemStack gun, @Nullable Identifier gunId) {
        ItemNbtUtils.updateTag(gun, tag -> tag.putString(GUN_ID_TAG, (gunId == null ? DefaultAssets.EMPTY_GUN_ID : gunId).toString()));
    }

    @Override
    default FireMode getFireMode(ItemStack gun) {
        String name = ItemNbtUtils.getTag(gun).getStringOr(GUN_FIRE_MODE_TAG, "");
        // The stored string is matched against the constant names that setFireMode writes. An
        // absent tag reads as the empty string, and any name that matches no constant falls to
        // UNKNOWN.
        return Arrays.stream(FireMode.values()).filter(mode -> mode.name().equals(name)).findFirst().orElse(FireMode.UNKNOWN);
    }

    @Override
    default void setFireMode(ItemStack gun, @Nullable FireMode fireMode) {
        ItemNbtUtils.updateTag(gun, tag -> tag.putString(GUN_FIRE_MODE_TAG, (fireMode == null ? FireMode.UNKNOWN : fireMode).name()));
    }

    @Override
    default int getCurrentAmmoCount(ItemStack gun) {
        // A stored negative count, e.g. -3, reads as 0.
        return Math.max(0, ItemNbtUtils.getTag(gun).getIntOr(GUN_CURRENT_AMMO_COUNT_TAG, 0));
    }

    @Override
    default void setCurrentAmmoCount(ItemStack gun, int ammoCount) {
        ItemNbtUtils.updateTag(gun, tag -> tag.putInt(GUN_CURRENT_AMMO_COUNT_TAG, Math.max(ammoCount, 0)));
    }

    @Override
    default boolean hasBulletInBarrel(ItemStack gun) {
        return ItemNbtUtils.getTag(gun).getBooleanOr(GUN_HAS_BULLET_IN_BARREL, false);
    }

    @Override
    default void setBulletInBarrel(ItemStack gun, boolean bulletInBarrel) {
        ItemNbtUtils.updateTag(gun, tag -> tag.putBoolean(GUN_HAS_BULLET_IN_BARREL, bulletInBarrel));
    }

    /** A gun uses dummy ammo once a dummy amount is stored on it, even a zero one. */
    @Override
    default boolean useDummyAmmo(ItemStack gun) {
        return ItemNbtUtils.getTag(gun).contains(GUN_DUMMY_AMMO);
    }

    @Override
    default int getDummyAmmoAmount(ItemStack gun) {
        // Reads 0 both when the tag is absent and when the reserve is empty, so check useDummyAmmo
        // to tell the two apart.
        return Math.max(0, ItemNbtUtils.getTag(gun).getIntOr(GUN_DUMMY_AMMO, 0));
    }

    @Override
    default void setDummyAmmoAmount(ItemStack gun, int amount) {
        ItemNbtUtils.updateTag(gun, tag -> tag.putInt(GUN_DUMMY_AMMO, Math.max(amount, 0)));
    }

    @Override
    default boolean hasMaxDummyAmmo(ItemStack gun) {
        // As with useDummyAmmo, only whether the tag exists counts, whatever its value.
        return ItemNbtUtils.getTag(gun).contains(GUN_MAX_DUMMY_AMMO);
    }

    @Override
    default int getMaxDummyAmmoAmount(ItemStack gun) {
        return Math.max(0, ItemNbtUtils.getTag(gun).getIntOr(GUN_MAX_DUMMY_AMMO, 0));
    }

    @Override
    default float getHeatAmount(ItemStack gun) {
        // Reads 0 on a gun that never had heat stored.
        return ItemNbtUtils.getTag(gun).getFloatOr(GUN_HEAT_TAG, 0.0F);
    }

    @Override
    default boolean hasAttachmentLock(ItemStack gun) {
        return ItemNbtUtils.getTag(gun).getBooleanOr(GUN_ATTACHMENT_LOCK, false);
    }

    @Override
    default ItemStack getAttachment(ItemStack gun, AttachmentType type) {
        // NONE is no real slot, so it never has a stored attachment.
        if (type == AttachmentType.NONE) {
            return ItemStack.EMPTY;
        }
        return ItemNbtUtils.loadItemStack(ItemNbtUtils.getTag(gun).getCompoundOrEmpty(GUN_ATTACHMENT_BASE + type.name()));
    }

    @Override
    default Identifier getAttachmentId(ItemStack gun, AttachmentType type) {
        ItemStack attachment = getAttachment(gun, type);
        IAttachment iAttachment = IAttachment.getIAttachmentOrNull(attachment);
        // An empty slot, or a stored stack whose item is no attachment, gives the empty attachment
        // id.
        return iAttachment == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : iAttachment.getAttachmentId(attachment);
    }

    /**
     * Stores one of the attachment in the slot of its type, replacing what was there; an
     * attachment the gun does not allow is not installed.
     */
    @Override
    default void installAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment iAttachment = IAttachment.getIAttachmentOrNull(attachment);
        // The allowance check runs before the type lookup, so a refused attachment never reaches
        // the slot write.
        if (iAttachment == null || !allowAttachment(gun, attachment)) {
            return;
        }
        AttachmentType type = iAttachment.getType(attachment);
        // NONE is refused here as well, since it has no tag of its own.
        if (type == AttachmentType.NONE) {
            return;
        }
        // Only one item is stored: installing a stack of 5 scopes saves a one-scope copy and
        // leaves the caller's stack unchanged.
        ItemNbtUtils.updateTag(gun, tag -> tag.put(GUN_ATTACHMENT_BASE + type.name(), ItemNbtUtils.saveItemStack(attachment.copyWithCount(1))));
    }
}
