package com.tacz.guns.client.particle;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import it.unimi.dsi.fastutil.Pair;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The muzzle attachment of a gun as the muzzle effects see it: its data (flash hider, smoke
 * modifiers), whether it silences, and how far it moves the muzzle along the barrel (model pixels).
 */
public record MuzzleAttachment(@Nullable AttachmentData data, boolean silenced, float offsetBb) {
    private static final MuzzleAttachment NONE = new MuzzleAttachment(null, false, 0.0F);

    public static MuzzleAttachment of(ItemStack gunStack) {
        IGun gun = IGun.getIGunOrNull(gunStack);
        if (gun == null) return NONE;
        ItemStack muzzle = gun.getAttachment(gunStack, AttachmentType.MUZZLE);
        // An empty muzzle slot falls back to the gun's built-in muzzle attachment.
        if (muzzle.isEmpty()) muzzle = gun.getBuiltinAttachment(gunStack, AttachmentType.MUZZLE);
        IAttachment attachment = IAttachment.getIAttachmentOrNull(muzzle);
        if (attachment == null) return NONE;
        Identifier id = attachment.getAttachmentId(muzzle);
        float offset = TimelessAPI.getClientAttachmentIndex(id).map(ClientAttachmentIndex::getMuzzleFlashOffset).orElse(0.0F);
        // Data the gun gives this attachment exclusively wins over the attachment's shared data.
        AttachmentData data = TimelessAPI.getCommonGunIndex(gun.getGunId(gunStack))
                .map(index -> index.getGunData().getExclusiveAttachments().get(id)).orElse(null);
        if (data == null) data = TimelessAPI.getCommonAttachmentIndex(id).map(CommonAttachmentIndex::getData).orElse(null);
        return new MuzzleAttachment(data, silenced(data), offset);
    }

    /** Silenced when the silence modifier's value is a pair whose right side is true. */
    private static boolean silenced(@Nullable AttachmentData data) {
        if (data == null) return false;
        JsonProperty<?> silence = data.getModifier().get("silence");
        return silence != null && silence.getValue() instanceof Pair<?, ?> pair && pair.right() instanceof Boolean value && value;
    }
}
