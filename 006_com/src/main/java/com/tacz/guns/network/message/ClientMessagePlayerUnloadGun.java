/*
 * Serves a client request to unload the gun in the player's selected hotbar slot. handle checks,
 * in order, the player's state and slot, that the held gun matches the id in the message, and that
 * the gun's data allows unloading and the gun does not use inventory ammo, sending an overlay
 * message for each rejection. It counts loaded rounds with getLoadedAmmoCount, asks the player's
 * IGunOperator to unload, and sends ServerMessageGunUnload only if the count fell afterwards.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ClientMessagePlayerUnloadGun implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerUnloadGun> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_unload_gun"));
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerUnloadGun> STREAM_CODEC = StreamCodec.of((buf, message) -> encode(message, buf), ClientMessagePlayerUnloadGun::decode);
    private final int slot;
    private final Identifier gunId;

    public ClientMessagePlayerUnloadGun(int slot, Identifier gunId) {
        this.slot = slot;
        this.gunId = gunId;
    }

    public static void encode(ClientMessagePlayerUnloadGun message, FriendlyByteBuf buffer) {
        buffer.writeVarInt(message.slot);
        buffer.writeIdentifier(message.gunId);
    }

    public static ClientMessagePlayerUnloadGun decode(FriendlyByteBuf buffer) {
        return new ClientMessagePlayerUnloadGun(buffer.readVarInt(), buffer.readIdentifier());
    }

    @Override
    public Type<ClientMessagePlayerUnloadGun> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerUnloadGun message, ServerPlayNetworking.Context context) {
        {
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                if (player == null) {
                    return;
                }
                // The slot must be a hotbar index from 0 to 8 and equal the selected slot, so the
                // request can only act on the gun in the main hand.
                if (!player.isAlive() || player.isSpectator() || message.slot < 0 || message.slot >= 9 || player.getInventory().getSelectedSlot() != message.slot) {
                    showCannotUnload(player);
                    return;
                }
                ItemStack stack = player.getMainHandItem();
                IGun gun = IGun.getIGunOrNull(stack);
                // The id check rejects a request made for a gun the player has since swapped away
                // from.
                if (gun == null || !message.gunId.equals(gun.getGunId(stack))) {
                    showCannotUnload(player);
                    return;
                }
                CommonGunIndex index = TimelessAPI.getCommonGunIndex(message.gunId).orElse(null);
                if (index == null) {
                    showCannotUnload(player);
                    return;
                }
                // Guns whose data forbids unloading, or that use inventory ammo, get a separate
                // unsupported message rather than the generic refusal.
                if (!index.canUnloadAmmo() || gun.useInventoryAmmo(stack)) {
                    player.sendOverlayMessage(Component.translatable("message.tacz.unload.unsupported"));
                    return;
                }
                Bolt bolt = index.getGunData().getBolt();
                long ammoCountBeforeUnload = getLoadedAmmoCount(gun, stack, bolt);
                if (ammoCountBeforeUnload == 0) {
                    player.sendOverlayMessage(Component.translatable("message.tacz.unload.no_ammo"));
                    return;
                }
                // Read the display id before unloading; only report success if the loaded count actually dropped
                Identifier gunDisplayId = gun.getGunDisplayId(stack);
                IGunOperator.fromLivingEntity(player).unloadAmmo();
                // Pushes the changed gun stack to the client before the result message is sent.
                player.inventoryMenu.broadcastChanges();
                // Comparing against the earlier count catches an unloadAmmo call that changed
                // nothing; that case falls back to the cannot-unload message.
                if (getLoadedAmmoCount(gun, stack, bolt) < ammoCountBeforeUnload) {
                    NetworkHandler.sendToClientPlayer(new ServerMessageGunUnload(message.gunId, gunDisplayId), player);
                } else {
                    showCannotUnload(player);
                }
            });
        }
    }

    /**
     * Counts magazine rounds, clamped at 0, plus one for a round in the barrel unless the bolt is
     * OPEN_BOLT. Example: 29 in the magazine with a closed bolt and a chambered round gives 30;
     * the same gun with an open bolt gives 29.
     */
    private static long getLoadedAmmoCount(IGun gun, ItemStack stack, Bolt bolt) {
        return Math.max(0, gun.getCurrentAmmoCount(stack)) + (bolt != Bolt.OPEN_BOLT && gun.hasBulletInBarrel(stack) ? 1 : 0);
    }

    private static void showCannotUnload(ServerPlayer player) {
        player.sendOverlayMessage(Component.translatable("message.tacz.unload.cannot"));
    }
}
