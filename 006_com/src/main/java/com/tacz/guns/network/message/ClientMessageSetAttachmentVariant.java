/*
 * Serves a client request to set or clear the variant of the attachment of one type fitted to the
 * gun in a given inventory slot. A null variant id means remove the variant, and the codec writes
 * a presence flag so that null survives the trip. On the server thread, handleServer reads the
 * fitted attachment, changes its variant through VariantHelper and installs it on the gun again.
 * It then fires the refit trigger and change event, syncs the inventory and asks the client to
 * refresh its refit screen.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.advancement.GunRefitTrigger;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.util.VariantHelper;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ClientMessageSetAttachmentVariant implements CustomPacketPayload {
    public static final Type<ClientMessageSetAttachmentVariant> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_set_attachment_variant"));
    public static final StreamCodec<FriendlyByteBuf, ClientMessageSetAttachmentVariant> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> encode(message, buffer), ClientMessageSetAttachmentVariant::decode);

    private final int gunSlotIndex;
    private final AttachmentType attachmentType;
    @Nullable
    private final Identifier variantId;

    public ClientMessageSetAttachmentVariant(int gunSlotIndex, AttachmentType attachmentType, @Nullable Identifier variantId) {
        this.gunSlotIndex = gunSlotIndex;
        this.attachmentType = attachmentType;
        this.variantId = variantId;
    }

    public static void encode(ClientMessageSetAttachmentVariant message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.gunSlotIndex);
        buffer.writeEnum(message.attachmentType);
        // A boolean flag comes before the id because the id may be null; decode reads the flag
        // first and reads the id only when the flag is true.
        buffer.writeBoolean(message.variantId != null);
        if (message.variantId != null) {
            buffer.writeIdentifier(message.variantId);
        }
    }

    public static ClientMessageSetAttachmentVariant decode(FriendlyByteBuf buffer) {
        int gunSlotIndex = buffer.readInt();
        AttachmentType attachmentType = buffer.readEnum(AttachmentType.class);
        Identifier variantId = buffer.readBoolean() ? buffer.readIdentifier() : null;
        return new ClientMessageSetAttachmentVariant(gunSlotIndex, attachmentType, variantId);
    }

    @Override
    public Type<ClientMessageSetAttachmentVariant> type() {
        return TYPE;
    }

    public static void handle(ClientMessageSetAttachmentVariant message, ServerPlayNetworking.Context context) {
        context.server().execute(() -> handleServer(message, context.player()));
    }

    /**
     * Runs on the server thread, which handle arranges; a null player ends the request with no
     * effect.
     */
    private static void handleServer(ClientMessageSetAttachmentVariant message, @Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        Inventory inventory = player.getInventory();
        ItemStack gunItem = inventory.getItem(message.gunSlotIndex);
        IGun gun = IGun.getIGunOrNull(gunItem);
        // A locked gun refuses variant changes, and a slot holding something other than a gun
        // yields null and stops here.
        if (gun == null || gun.hasAttachmentLock(gunItem)) {
            return;
        }

        ItemStack attachmentItem = gun.getAttachment(gunItem, message.attachmentType);
        IAttachment attachment = IAttachment.getIAttachmentOrNull(attachmentItem);
        // With nothing fitted for that type there is no variant to change, so the request ends
        // without touching the gun.
        if (attachment == null || attachmentItem.isEmpty()) {
            return;
        }

        // The gun is copied before any edit so GunRefitTrigger can compare the gun before and
        // after the change.
        ItemStack beforeRefit = gunItem.copy();
        Identifier attachmentId = attachment.getAttachmentId(attachmentItem);
        // Removing a variant needs no index check; only setting one is validated below.
        if (message.variantId == null) {
            VariantHelper.removeVariant(attachmentItem);
        } else {
            // A variant is accepted only if its index exists and appliesTo this attachment id; an
            // unknown variant id maps to false and the request is dropped.
            boolean valid = TimelessAPI.getCommonAttachmentVariantIndex(message.variantId)
                    .map(index -> index.appliesTo(attachmentId))
                    .orElse(false);
            if (!valid) {
                return;
            }
            VariantHelper.setVariant(attachmentItem, message.variantId);
        }

        // Installing again writes the edited attachment stack back onto the gun before the trigger
        // and the change event read it.
        gun.installAttachment(gunItem, attachmentItem);
        GunRefitTrigger.INSTANCE.trigger(player, beforeRefit, gunItem);
        AttachmentPropertyManager.postChangeEvent(player, gunItem);
        // Sends the changed inventory slots to the client before it is told to refresh the refit
        // screen.
        player.inventoryMenu.broadcastChanges();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
    }
}
