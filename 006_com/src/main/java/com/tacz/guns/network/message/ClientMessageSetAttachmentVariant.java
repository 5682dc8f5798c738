package com.tacz.guns.network.message;

import com.tacz.guns.advancement.GunRefitTrigger;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.util.VariantHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client request to set or clear the variant on an attachment already installed on a gun.
 */
public class ClientMessageSetAttachmentVariant {
    private final int gunSlotIndex;
    private final AttachmentType attachmentType;
    /**
     * Null clears the variant; on the wire it is sent as a presence boolean followed by the id
     * when present.
     */
    @Nullable
    private final ResourceLocation variantId;

    public ClientMessageSetAttachmentVariant(int gunSlotIndex, AttachmentType attachmentType, @Nullable ResourceLocation variantId) {
        this.gunSlotIndex = gunSlotIndex;
        this.attachmentType = attachmentType;
        this.variantId = variantId;
    }

    public static void encode(ClientMessageSetAttachmentVariant message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.gunSlotIndex);
        buffer.m_130068_(message.attachmentType);
        buffer.writeBoolean(message.variantId != null);
        if (message.variantId != null) {
            buffer.m_130085_(message.variantId);
        }
    }

    public static ClientMessageSetAttachmentVariant decode(FriendlyByteBuf buffer) {
        int gunSlotIndex = buffer.readInt();
        AttachmentType attachmentType = buffer.m_130066_(AttachmentType.class);
        ResourceLocation variantId = buffer.readBoolean() ? buffer.m_130281_() : null;
        return new ClientMessageSetAttachmentVariant(gunSlotIndex, attachmentType, variantId);
    }

    public static void handle(ClientMessageSetAttachmentVariant message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide().isServer()) {
            context.enqueueWork(() -> handleServer(message, context.getSender()));
        }
        context.setPacketHandled(true);
    }

    private static void handleServer(ClientMessageSetAttachmentVariant message, @Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        Inventory inventory = player.m_150109_();
        // The slot index is taken from the client as is; only a gun found there is modified.
        ItemStack gunItem = inventory.m_8020_(message.gunSlotIndex);
        IGun gun = IGun.getIGunOrNull(gunItem);
        if (gun == null || gun.hasAttachmentLock(gunItem)) {
            return;
        }

        // The attachment is read from the gun and edited, then written back with installAttachment
        // below.
        ItemStack attachmentItem = gun.getAttachment(gunItem, message.attachmentType);
        IAttachment attachment = IAttachment.getIAttachmentOrNull(attachmentItem);
        if (attachment == null || attachmentItem.m_41619_()) {
            return;
        }

        // The copy is taken before the variant changes, because the variant edit may already
        // affect the gun's stored state.
        ItemStack beforeRefit = gunItem.m_41777_();
        ResourceLocation attachmentId = attachment.getAttachmentId(attachmentItem);
        if (message.variantId == null) {
            VariantHelper.removeVariant(attachmentItem);
        } else {
            // An unknown variant id, or one that does not apply to this attachment, leaves
            // everything unchanged.
            boolean valid = TimelessAPI.getCommonAttachmentVariantIndex(message.variantId)
                    .map(index -> index.appliesTo(attachmentId))
                    .orElse(false);
            if (!valid) {
                return;
            }
            VariantHelper.setVariant(attachmentItem, message.variantId);
        }

        gun.installAttachment(gunItem, attachmentItem);
        GunRefitTrigger.INSTANCE.trigger(player, beforeRefit, gunItem);
        AttachmentPropertyManager.postChangeEvent(player, gunItem);
        // Broadcasts the changes to the player's inventory menu so the client sees the edited gun.
        player.f_36095_.m_38946_();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
    }
}
