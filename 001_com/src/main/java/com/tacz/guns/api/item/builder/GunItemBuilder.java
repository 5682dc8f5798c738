/*
 * Builds a gun stack of the mod's kinetic gun item. It stores the gun id, then picks a fire mode,
 * then fits the pack's default attachments. The id goes on the stack before any install, because
 * installAttachment checks the gun stack itself before storing each attachment.
 */
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.util.DefaultGunAttachments;
import com.tacz.guns.util.VirtualOemAttachment;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private int count = 1;
    private Identifier gunId = DefaultAssets.EMPTY_GUN_ID;
    @Nullable
    private FireMode fireMode;

    private GunItemBuilder() {
    }

    public static GunItemBuilder create() {
        return new GunItemBuilder();
    }

    public GunItemBuilder setCount(int count) {
        this.count = Math.max(count, 1);
        return this;
    }

    public GunItemBuilder setId(Identifier id) {
        this.gunId = id;
        return this;
    }

    public GunItemBuilder setFireMode(FireMode fireMode) {
        this.fireMode = fireMode;
        return this;
    }

    /** Without a fire mode set, the gun gets the first one its pack entry lists, else UNKNOWN. */
    public ItemStack build() {
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN, count);
        ModItems.MODERN_KINETIC_GUN.setGunId(gun, gunId);
        // For a pack entry listing [SEMI, AUTO], the gun starts on SEMI; an unknown id or an empty
        // list gives UNKNOWN.
        FireMode mode = fireMode != null ? fireMode : TimelessAPI.getCommonGunIndex(gunId)
                .map(index -> index.getGunData().getFireModeSet())
                .filter(modes -> !modes.isEmpty())
                .map(modes -> modes.getFirst())
                .orElse(FireMode.UNKNOWN);
        ModItems.MODERN_KINETIC_GUN.setFireMode(gun, mode);
        // The pack's default built-in attachments come fitted, as virtual ones.
        DefaultGunAttachments.defaults(gunId).values().forEach(attachmentId -> {
            ItemStack attachment = AttachmentItemBuilder.create().setId(attachmentId).build();
            // The mark is set before the install, because installAttachment stores a one-item copy
            // of this stack and the mark has to be on it to be carried over.
            VirtualOemAttachment.mark(attachment);
            // An attachment the gun does not allow is skipped without notice by installAttachment,
            // so that slot stays empty.
            ModItems.MODERN_KINETIC_GUN.installAttachment(gun, attachment);
        });
        return gun;
    }
}
