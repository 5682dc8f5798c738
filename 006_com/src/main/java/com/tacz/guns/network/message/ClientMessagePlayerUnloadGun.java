package com.tacz.guns.network.message;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to unload the gun held in a hotbar slot. The slot and gun id must match what the
 * server sees in the main hand.
 */
public class ClientMessagePlayerUnloadGun {
    private final int slot;
    private final ResourceLocation gunId;

    public ClientMessagePlayerUnloadGun(int slot, ResourceLocation gunId) {
        this.slot = slot;
        this.gunId = gunId;
    }

    public static void encode(ClientMessagePlayerUnloadGun message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.slot);
        buffer.m_130085_(message.gunId);
    }

    public static ClientMessagePlayerUnloadGun decode(FriendlyByteBuf buffer) {
        return new ClientMessagePlayerUnloadGun(buffer.m_130242_(), buffer.m_130281_());
    }

    public static void handle(ClientMessagePlayerUnloadGun message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide().isServer()) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                // Only hotbar slots 0 to 8 are valid, and the slot must be the currently selected
                // one.
                if (!player.m_6084_() || player.m_5833_() || message.slot < 0 || message.slot >= 9 || player.m_150109_().f_35977_ != message.slot) {
                    showCannotUnload(player);
                    return;
                }
                ItemStack stack = player.m_21205_();
                IGun gun = IGun.getIGunOrNull(stack);
                if (gun == null || !message.gunId.equals(gun.getGunId(stack))) {
                    showCannotUnload(player);
                    return;
                }
                CommonGunIndex index = TimelessAPI.getCommonGunIndex(message.gunId).orElse(null);
                if (index == null) {
                    showCannotUnload(player);
                    return;
                }
                // Guns that feed from the inventory have no magazine to unload.
                if (!index.canUnloadAmmo() || gun.useInventoryAmmo(stack)) {
                    player.m_5661_(Component.m_237115_("message.tacz.unload.unsupported"), true);
                    return;
                }
                Bolt bolt = index.getGunData().getBolt();
                long ammoCountBeforeUnload = getLoadedAmmoCount(gun, stack, bolt);
                if (ammoCountBeforeUnload == 0) {
                    player.m_5661_(Component.m_237115_("message.tacz.unload.no_ammo"), true);
                    return;
                }
                // Read the display id before unloading; only report success if the loaded count actually dropped
                ResourceLocation gunDisplayId = gun.getGunDisplayId(stack);
                IGunOperator.fromLivingEntity(player).unloadAmmo();
                player.f_36095_.m_38946_();
                if (getLoadedAmmoCount(gun, stack, bolt) < ammoCountBeforeUnload) {
                    NetworkHandler.sendToClientPlayer(new ServerMessageGunUnload(message.gunId, gunDisplayId), player);
                } else {
                    showCannotUnload(player);
                }
            });
        }
        context.setPacketHandled(true);
    }

    /**
     * Magazine count, clamped to zero, plus one round in the barrel. Open-bolt guns never count a
     * barrel round. For example, 29 in the magazine plus a chambered round gives 30.
     */
    private static long getLoadedAmmoCount(IGun gun, ItemStack stack, Bolt bolt) {
        return Math.max(0, gun.getCurrentAmmoCount(stack)) + (bolt != Bolt.OPEN_BOLT && gun.hasBulletInBarrel(stack) ? 1 : 0);
    }

    private static void showCannotUnload(ServerPlayer player) {
        player.m_5661_(Component.m_237115_("message.tacz.unload.cannot"), true);
    }
}
