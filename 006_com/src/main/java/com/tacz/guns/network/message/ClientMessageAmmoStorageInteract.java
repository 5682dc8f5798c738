package com.tacz.guns.network.message;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.util.AmmoStorageHelper;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to pull one stack of the held gun's ammo from an ammo storage block. Cooldown and
 * running-total state live in the player's persistent data under the tag names below.
 */
public class ClientMessageAmmoStorageInteract {
    private static final String LAST_PICKUP_TAG = "TacAmmoStorageLastPickup";
    private static final String LAST_ACCUMULATE_TAG = "TacAmmoStorageLastAccumulate";
    private static final String ACCUMULATE_AMMO_TAG = "TacAmmoStorageAccumulateAmmo";
    private static final String ACCUMULATE_COUNT_TAG = "TacAmmoStorageAccumulateCount";
    /**
     * Minimum ticks between pickups; at 20 ticks per second this allows at most four pickups a
     * second.
     */
    private static final long PICKUP_COOLDOWN_TICKS = 5L;
    /**
     * Pickups of the same ammo within this many ticks of the last one add to the running total
     * shown to the player.
     */
    private static final long ACCUMULATE_WINDOW_TICKS = 20L;

    private final BlockPos pos;

    public ClientMessageAmmoStorageInteract(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(ClientMessageAmmoStorageInteract message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
    }

    public static ClientMessageAmmoStorageInteract decode(FriendlyByteBuf buffer) {
        return new ClientMessageAmmoStorageInteract(buffer.m_130135_());
    }

    public static void handle(ClientMessageAmmoStorageInteract message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide().isServer()) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null || player.m_5833_()) {
                    return;
                }
                long gameTime = player.m_9236_().m_46467_();
                long lastPickup = player.getPersistentData().m_128454_(LAST_PICKUP_TAG);
                // A stored value of zero means no pickup has been recorded yet, so the cooldown
                // only applies after the first one.
                if (lastPickup > 0 && gameTime - lastPickup < PICKUP_COOLDOWN_TICKS) {
                    return;
                }
                // Squared distance from the block centre; 36 means the player must be within 6
                // blocks.
                if (player.m_20275_(message.pos.m_123341_() + 0.5D, message.pos.m_123342_() + 0.5D, message.pos.m_123343_() + 0.5D) > 36.0D) {
                    return;
                }
                ItemStack mainHand = player.m_21205_();
                if (!(mainHand.m_41720_() instanceof IGun gun)) {
                    return;
                }
                ResourceLocation ammoId = TimelessAPI.getCommonGunIndex(gun.getGunId(mainHand))
                        .map(index -> index.getGunData().getAmmoId())
                        .orElse(null);
                if (ammoId == null) {
                    return;
                }
                BlockEntity blockEntity = player.m_9236_().m_7702_(message.pos);
                if (!(blockEntity instanceof AmmoStorageBlockEntity storage)) {
                    return;
                }
                // Requests one full stack of this ammo, sized from a one-item stack.
                int amount = AmmoStorageHelper.getStackSize(AmmoStorageHelper.createAmmoStack(ammoId, 1));
                ItemStack loaded = storage.extractAmmo(ammoId, amount, false);
                if (loaded.m_41619_()) {
                    // The timestamp is written even on an empty result so that repeated clicks on
                    // an empty storage are throttled too.
                    player.getPersistentData().m_128356_(LAST_PICKUP_TAG, gameTime);
                    player.m_5661_(Component.m_237115_("message.tacz.ammo_storage.no_gun_stock"), true);
                    return;
                }
                player.getPersistentData().m_128356_(LAST_PICKUP_TAG, gameTime);
                int pickedCount = loaded.m_41613_();
                // Whatever does not fit in the inventory is dropped at the player instead of being
                // lost.
                if (!player.m_150109_().m_36054_(loaded)) {
                    player.m_36176_(loaded, false);
                }
                int totalPickedCount = getAccumulatedCount(player, ammoId, pickedCount, gameTime);
                player.m_5661_(Component.m_237110_("message.tacz.ammo_storage.picked", AmmoStorageHelper.createAmmoStack(ammoId, 1).m_41786_(), totalPickedCount), true);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.8F, 1.0F);
            });
        }
        context.setPacketHandled(true);
    }

    /**
     * Returns the running total to display and stores it. For example, picking 30 then 30 within
     * 20 ticks shows 30 then 60; a different ammo id or a longer gap restarts from the new count.
     */
    private static int getAccumulatedCount(ServerPlayer player, ResourceLocation ammoId, int pickedCount, long gameTime) {
        String ammoKey = ammoId.toString();
        long lastAccumulate = player.getPersistentData().m_128454_(LAST_ACCUMULATE_TAG);
        String accumulateAmmo = player.getPersistentData().m_128461_(ACCUMULATE_AMMO_TAG);
        int totalPickedCount = pickedCount;
        // The ammo key must match, so switching guns between pickups starts a fresh total.
        if (lastAccumulate > 0 && gameTime - lastAccumulate <= ACCUMULATE_WINDOW_TICKS && ammoKey.equals(accumulateAmmo)) {
            totalPickedCount += player.getPersistentData().m_128451_(ACCUMULATE_COUNT_TAG);
        }
        player.getPersistentData().m_128356_(LAST_ACCUMULATE_TAG, gameTime);
        player.getPersistentData().m_128359_(ACCUMULATE_AMMO_TAG, ammoKey);
        player.getPersistentData().m_128405_(ACCUMULATE_COUNT_TAG, totalPickedCount);
        return totalPickedCount;
    }
}
