/*
 * Carries a client request to set or clear the slot adapter on one attachment slot of a gun in the
 * sender's inventory, and applies it on the server. The wire form is the slot index, the
 * attachment type, a presence flag and then the adapter identifier only if present; decode reads
 * these in the same order. handle moves the work onto the server thread. handleServer checks the
 * slot, gun, installed attachment and adapter choice, and returns without change at the first
 * failed check. Only after the gun stack is changed does it post the change event, fire the refit
 * trigger, broadcast the inventory and ask the client to refresh its refit screen.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.advancement.GunRefitTrigger;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.util.SlotAdapterHelper;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ClientMessageSetSlotAdapter implements CustomPacketPayload {
    public static final Type<ClientMessageSetSlotAdapter> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_set_slot_adapter"));
    public static final StreamCodec<FriendlyByteBuf, ClientMessageSetSlotAdapter> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> encode(message, buffer), ClientMessageSetSlotAdapter::decode);

    private final int gunSlotIndex;
    private final AttachmentType attachmentType;

    /**
     * A null adapter means the slot's adapter is to be removed rather than replaced.
     */
    @Nullable
    private final Identifier adapterId;

    public ClientMessageSetSlotAdapter(int gunSlotIndex, AttachmentType attachmentType, @Nullable Identifier adapterId) {
        this.gunSlotIndex = gunSlotIndex;
        this.attachmentType = attachmentType;
        this.adapterId = adapterId;
    }

    public static void encode(ClientMessageSetSlotAdapter message, FriendlyByteBuf buf) {
        buf.writeInt(message.gunSlotIndex);
        buf.writeEnum(message.attachmentType);
        // The flag tells decode whether an identifier follows. Clearing a slot sends only the int,
        // the enum and false.
        buf.writeBoolean(message.adapterId != null);
        if (message.adapterId != null) {
            buf.writeIdentifier(message.adapterId);
        }
    }

    public static ClientMessageSetSlotAdapter decode(FriendlyByteBuf buf) {
        int gunSlotIndex = buf.readInt();
        AttachmentType attachmentType = buf.readEnum(AttachmentType.class);
        Identifier adapterId = buf.readBoolean() ? buf.readIdentifier() : null;
        return new ClientMessageSetSlotAdapter(gunSlotIndex, attachmentType, adapterId);
    }

    @Override
    public Type<ClientMessageSetSlotAdapter> type() {
        return TYPE;
    }

    public static void handle(ClientMessageSetSlotAdapter message, ServerPlayNetworking.Context context) {
        // The lambda runs on the server thread through execute, so the inventory is changed there
        // and not on the network thread.
        context.server().execute(() -> handleServer(message, context.player()));
    }

    private static void handleServer(ClientMessageSetSlotAdapter message, @Nullable ServerPlayer player) {
        // NONE names no real slot, so such a request is ignored.
        if (player == null || message.attachmentType == AttachmentType.NONE) {
            return;
        }
        Inventory inventory = player.getInventory();
        // The index comes from the client and is checked against the container size. For example,
        // -1 or exactly getContainerSize() returns without touching anything.
        if (message.gunSlotIndex < 0 || message.gunSlotIndex >= inventory.getContainerSize()) {
            return;
        }
        ItemStack gunItem = inventory.getItem(message.gunSlotIndex);
        IGun gun = IGun.getIGunOrNull(gunItem);
        // Locked guns and slot types the gun does not allow are refused before any stack is read
        // or changed.
        if (gun == null || gun.hasAttachmentLock(gunItem) || !gun.allowAttachmentType(gunItem, message.attachmentType)) {
            return;
        }
        ItemStack attachmentItem = gun.getAttachment(gunItem, message.attachmentType);
        Identifier attachmentId = null;
        if (!attachmentItem.isEmpty()) {
            IAttachment attachment = IAttachment.getIAttachmentOrNull(attachmentItem);
            // An occupied slot must hold an attachment of the same type as the slot. Otherwise the
            // request is dropped, and attachmentId stays null only for an empty slot.
            if (attachment == null || attachment.getType(attachmentItem) != message.attachmentType) {
                return;
            }
            attachmentId = attachment.getAttachmentId(attachmentItem);
        }
        // The copy keeps the pre-change state so the refit trigger can compare before and after.
        ItemStack beforeRefit = gunItem.copy();
        if (message.adapterId == null) {
            // Removing the adapter is refused when the installed attachment could not sit on the
            // gun directly. An empty slot can always be cleared.
            if (attachmentId != null && !SlotAdapterHelper.allowsDirectAttachment(gunItem, attachmentId)) {
                return;
            }
            SlotAdapterHelper.removeSlotAdapter(gunItem, message.attachmentType);
        } else {
            // This is a copy that stays unchanged, so the lambda below can capture it.
            Identifier currentAttachmentId = attachmentId;
            // The choice is valid only if the requested id is among the adapters offered for this
            // slot. If an attachment is installed, that adapter must also accept it.
            boolean validSelection = SlotAdapterHelper.getAvailableSlotAdapters(gunItem, message.attachmentType).stream()
                    .filter(entry -> entry.getKey().equals(message.adapterId))
                    .anyMatch(entry -> currentAttachmentId == null || entry.getValue().allowsAttachment(currentAttachmentId));
            if (!validSelection) {
                return;
            }
            SlotAdapterHelper.setSlotAdapter(gunItem, message.attachmentType, message.adapterId);
        }
        // These steps run only after a successful change. Every earlier return skips the event,
        // the trigger, the broadcast and the refresh.
        AttachmentPropertyManager.postChangeEvent(player, gunItem);
        GunRefitTrigger.INSTANCE.trigger(player, beforeRefit, gunItem);
        player.inventoryMenu.broadcastChanges();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
    }
}
