package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * What a gun item answers about a gun stack: its ids, ammo, fire mode and attachments.
 */
public interface IGun {
    @Nullable
    static IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.getItem() instanceof IGun gun ? gun : null;
    }

    static boolean mainHandHoldGun(LivingEntity entity) {
        return entity.getMainHandItem().getItem() instanceof IGun;
    }

    /** The fire mode of the gun in the main hand, UNKNOWN when no gun is held. */
    static FireMode getMainHandFireMode(LivingEntity entity) {
        ItemStack stack = entity.getMainHandItem();
        IGun gun = getIGunOrNull(stack);
        return gun == null ? FireMode.UNKNOWN : gun.getFireMode(stack);
    }

    Identifier getGunId(ItemStack gun);

    void setGunId(ItemStack gun, @Nullable Identifier gunId);

    Identifier getGunDisplayId(ItemStack gun);

    FireMode getFireMode(ItemStack gun);

    void setFireMode(ItemStack gun, @Nullable FireMode fireMode);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int ammoCount);

    boolean hasBulletInBarrel(ItemStack gun);

    void setBulletInBarrel(ItemStack gun, boolean bulletInBarrel);

    boolean useDummyAmmo(ItemStack gun);

    int getDummyAmmoAmount(ItemStack gun);

    void setDummyAmmoAmount(ItemStack gun, int amount);

    boolean hasMaxDummyAmmo(ItemStack gun);

    int getMaxDummyAmmoAmount(ItemStack gun);

    /** True when the gun fires straight from inventory ammo and has no magazine to load. */
    boolean useInventoryAmmo(ItemStack gun);

    float getHeatAmount(ItemStack gun);

    boolean hasAttachmentLock(ItemStack gun);

    /** The installed attachment of the type, or an empty stack. */
    ItemStack getAttachment(ItemStack gun, AttachmentType type);

    /** The gun pack's built-in attachment for the type, or an empty stack. */
    ItemStack getBuiltinAttachment(ItemStack gun, AttachmentType type);

    /** The id of the installed attachment of the type, DefaultAssets.EMPTY_ATTACHMENT_ID if none. */
    Identifier getAttachmentId(ItemStack gun, AttachmentType type);

    void installAttachment(ItemStack gun, ItemStack attachment);

    boolean allowAttachment(ItemStack gun, ItemStack attachment);

    boolean allowAttachmentType(ItemStack gun, AttachmentType type);

    /** Takes every loaded round out of the gun and gives it back to the player. */
    void dropAllAmmo(Player player, ItemStack gun);
}
