/*
 * Client-to-server payload asking to install the attachment with a given ID, built as a new stack,
 * onto the gun in the player's main hand. The codec writes slot as a varint, then the type enum,
 * then the ID, and reads them back in that order. On the server, handle re-checks every condition
 * against live state, installs a stack marked through VirtualOemAttachment, returns an unmarked
 * old attachment to the player, and then syncs the inventory and asks the client to refresh its
 * refit screen.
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

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public record ClientMessageInstallVirtualAttachment(int slot, AttachmentType attachmentType, Identifier id) implements CustomPacketPayload {
    public static final Type<ClientMessageInstallVirtualAttachment> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "c2s_refit_oem"));

    public static final StreamCodec<FriendlyByteBuf, ClientMessageInstallVirtualAttachment> CODEC = StreamCodec.ofMember(
            (m, b) -> {
                b.writeVarInt(m.slot);
                b.writeEnum(m.attachmentType);
                b.writeIdentifier(m.id);
            },
            (b) -> new ClientMessageInstallVirtualAttachment(
                    b.readVarInt(),
                    b.readEnum(AttachmentType.class),
                    b.readIdentifier()
            )
    );

    @Override
    public Type<ClientMessageInstallVirtualAttachment> type() {
        return TYPE;
    }

    public void handle(ServerPlayer player) {
        Inventory inv = player.getInventory();
        // A slot other than the currently selected one, or type NONE, ends the request silently.
        if (slot != inv.getSelectedSlot() || attachmentType == AttachmentType.NONE)
            return;
        var gun = player.getMainHandItem();
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || iGun.hasAttachmentLock(gun))
            return;
        // The ID must also pass shouldShowIcon for this gun and type, not just the gun's type
        // allowance.
        if (!iGun.allowAttachmentType(gun, attachmentType)
                || !VirtualOemAttachment.shouldShowIcon(iGun.getGunId(gun), id, attachmentType))
            return;
        // The stack is built from the ID alone, so the client sends no item data.
        var attachment = AttachmentItemBuilder.create().setId(id).build();
        // Rejects IDs whose item is not an attachment, whose real type differs from the requested
        // one, that the gun refuses, or that are already installed.
        if (!(attachment.getItem() instanceof IAttachment att)
                || att.getType(attachment) != attachmentType
                || !iGun.allowAttachment(gun, attachment)
                || id.equals(iGun.getAttachmentId(gun, attachmentType)))
            return;
        var oldAttachment = iGun.getAttachment(gun, attachmentType);
        // Only an unmarked old attachment is handed back; a marked one is simply replaced.
        boolean keepOldStock = !oldAttachment.isEmpty() && !VirtualOemAttachment.isMarked(oldAttachment);
        // Checked before installing, so a full inventory aborts while the gun is still unchanged;
        // a negative slot means none is free.
        if (keepOldStock && inv.getFreeSlot() < 0)
            return;
        VirtualOemAttachment.mark(attachment);
        var gunBeforeFit = gun.copy();
        iGun.installAttachment(gun, attachment);
        // A mismatch means installation did not take, so the old stack is not returned and nothing
        // is synced.
        if (!ItemStack.isSameItemSameComponents(attachment, iGun.getAttachment(gun, attachmentType)))
            return;
        // If adding still fails, the old attachment is dropped instead.
        if (keepOldStock && !inv.add(oldAttachment))
            player.drop(oldAttachment, false, false);
        // Changing this type unloads the gun's ammo through dropAllAmmo.
        if (attachmentType == AttachmentType.EXTENDED_MAG)
            iGun.dropAllAmmo(player, gun);
        AttachmentPropertyManager.postChangeEvent(player, gun);
        GunRefitTrigger.INSTANCE.trigger(player, gunBeforeFit, gun);
        player.inventoryMenu.broadcastChanges();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
    }
}
