/*
 * Serves a client request to fit a virtual attachment onto the gun in a given inventory slot; the
 * attachment is built from an id rather than taken from the inventory. Encode and decode keep the
 * order slot, type, id. On the server thread, handle rejects the request unless the gun is
 * unlocked, VirtualOemAttachment allows the id for that gun and type, and the built stack has the
 * requested type and is accepted by the gun. It then marks and installs the attachment, fires the
 * refit trigger, returns any real replaced attachment to the inventory, and tells the client to
 * refresh its refit screen.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.advancement.GunRefitTrigger;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.util.VirtualOemAttachment;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ClientMessageInstallVirtualAttachment {
    private final int gunSlotIndex;
    private final AttachmentType attachmentType;
    private final ResourceLocation attachmentId;

    public ClientMessageInstallVirtualAttachment(int gunSlotIndex, AttachmentType attachmentType, ResourceLocation attachmentId) {
        this.gunSlotIndex = gunSlotIndex;
        this.attachmentType = attachmentType;
        this.attachmentId = attachmentId;
    }

    public static void encode(ClientMessageInstallVirtualAttachment message, FriendlyByteBuf buf) {
        buf.writeInt(message.gunSlotIndex);
        buf.m_130068_(message.attachmentType);
        buf.m_130085_(message.attachmentId);
    }

    public static ClientMessageInstallVirtualAttachment decode(FriendlyByteBuf buf) {
        return new ClientMessageInstallVirtualAttachment(buf.readInt(), buf.m_130066_(AttachmentType.class), buf.m_130281_());
    }

    public static void handle(ClientMessageInstallVirtualAttachment message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide().isServer()) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                Inventory inventory = player.m_150109_();
                ItemStack gunItem = inventory.m_8020_(message.gunSlotIndex);
                IGun iGun = IGun.getIGunOrNull(gunItem);
                // A slot holding something other than a gun also yields null and ends the request
                // here.
                if (iGun == null || iGun.hasAttachmentLock(gunItem)) {
                    return;
                }
                if (!VirtualOemAttachment.isAllowedVirtualOem(iGun.getGunId(gunItem), message.attachmentId, message.attachmentType)) {
                    return;
                }
                ItemStack virtualAttachment = AttachmentItemBuilder.create().setId(message.attachmentId).build();
                IAttachment iAttachment = IAttachment.getIAttachmentOrNull(virtualAttachment);
                // The built stack's type comes from the id's data, not from the message, so this
                // check stops the message's type field from naming a slot the attachment does not
                // belong to.
                if (iAttachment == null || iAttachment.getType(virtualAttachment) != message.attachmentType || !iGun.allowAttachment(gunItem, virtualAttachment)) {
                    return;
                }
                ItemStack oldAttachmentItem = iGun.getAttachment(gunItem, message.attachmentType);
                // A real, unmarked attachment already fitted must be handed back, so if m_36062_
                // returns -1 the request stops before anything changes. A marked old attachment is
                // simply replaced.
                if (!oldAttachmentItem.m_41619_() && !VirtualOemAttachment.isMarked(oldAttachmentItem) && inventory.m_36062_() == -1) {
                    return;
                }
                // The attachment is marked before installing, so a later request sees isMarked on
                // it and does not hand it back as a real item.
                VirtualOemAttachment.mark(virtualAttachment);
                // The copy is taken before the change so the trigger can compare the gun before
                // and after the refit.
                ItemStack beforeRefit = gunItem.m_41777_();
                iGun.installAttachment(gunItem, virtualAttachment);
                GunRefitTrigger.INSTANCE.trigger(player, beforeRefit, gunItem);
                if (!oldAttachmentItem.m_41619_() && !VirtualOemAttachment.isMarked(oldAttachmentItem)) {
                    inventory.m_36054_(oldAttachmentItem);
                }
                AttachmentPropertyManager.postChangeEvent(player, gunItem);
                player.f_36095_.m_38946_();
                NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
            });
        }
        // This is set outside the server-side branch, so the packet is marked handled on either
        // side.
        context.setPacketHandled(true);
    }
}
