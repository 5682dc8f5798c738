/*
 * Serves a client request to move one full stack of the held gun's ammo out of an ammo storage
 * block into the player's inventory. handle checks, in turn, for a live non-spectator player, an
 * expired pickup cooldown, the block within reach, a gun in the main hand with a known ammo id,
 * and an AmmoStorageBlockEntity at the position; only then does it extract. getAccumulatedCount
 * keeps a running total across quick repeated pickups of the same ammo, so the overlay message
 * shows the sum. All of this timing state sits in the per-player tag returned by
 * getPersistentData.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.util.AmmoStorageHelper;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client request to pull one stack of the held gun's ammo from an ammo storage block. Cooldown and
 * running-total state live in a tag kept for each player (for as long as the player is loaded)
 * under the tag names below.
 */
public class ClientMessageAmmoStorageInteract implements CustomPacketPayload {
    public static final Type<ClientMessageAmmoStorageInteract> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_ammo_storage_interact"));
    public static final StreamCodec<FriendlyByteBuf, ClientMessageAmmoStorageInteract> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> encode(message, buffer), ClientMessageAmmoStorageInteract::decode);
    /**
     * The map holds players weakly, so an entry goes away once the server no longer references
     * that player object. This class keeps the tag only in memory.
     */
    private static final Map<ServerPlayer, CompoundTag> PLAYER_DATA = new WeakHashMap<>();
    private static final String LAST_PICKUP_TAG = "TacAmmoStorageLastPickup";
    private static final String LAST_ACCUMULATE_TAG = "TacAmmoStorageLastAccumulate";
    private static final String ACCUMULATE_AMMO_TAG = "TacAmmoStorageAccumulateAmmo";
    private static final String ACCUMULATE_COUNT_TAG = "TacAmmoStorageAccumulateCount";
    /**
     * A player must wait this many ticks after any pickup attempt, whether it succeeded or found
     * the storage empty, before the next request is served.
     */
    private static final long PICKUP_COOLDOWN_TICKS = 5L;
    /**
     * The window bound is inclusive: a pickup exactly 20 ticks after the previous one still adds
     * to the total.
     */
    private static final long ACCUMULATE_WINDOW_TICKS = 20L;

    private final BlockPos pos;

    public ClientMessageAmmoStorageInteract(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public Type<ClientMessageAmmoStorageInteract> type() {
        return TYPE;
    }

    private static CompoundTag getPersistentData(ServerPlayer player) {
        return PLAYER_DATA.computeIfAbsent(player, key -> new CompoundTag());
    }

    public static void encode(ClientMessageAmmoStorageInteract message, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(message.pos);
    }

    public static ClientMessageAmmoStorageInteract decode(FriendlyByteBuf buffer) {
        return new ClientMessageAmmoStorageInteract(buffer.readBlockPos());
    }

    public static void handle(ClientMessageAmmoStorageInteract message, ServerPlayNetworking.Context context) {
        if (context.server() != null) {
            // The work runs on the server thread because it reads the world and edits the
            // inventory.
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                if (player == null || player.isSpectator()) {
                    return;
                }
                long gameTime = player.level().getGameTime();
                long lastPickup = getPersistentData(player).getLongOr(LAST_PICKUP_TAG, 0L);
                // A lastPickup of 0 means no pickup has been recorded. Example: with the last
                // pickup at tick 100, a request at tick 103 gives 3 < 5 and is dropped, while a
                // request at tick 105 passes.
                if (lastPickup > 0 && gameTime - lastPickup < PICKUP_COOLDOWN_TICKS) {
                    return;
                }
                // This compares the squared distance to the block centre, so 36.0 means a reach of
                // 6 blocks.
                if (player.distanceToSqr(message.pos.getX() + 0.5D, message.pos.getY() + 0.5D, message.pos.getZ() + 0.5D) > 36.0D) {
                    return;
                }
                ItemStack mainHand = player.getMainHandItem();
                if (!(mainHand.getItem() instanceof IGun gun)) {
                    return;
                }
                Identifier ammoId = TimelessAPI.getCommonGunIndex(gun.getGunId(mainHand))
                        .map(index -> index.getGunData().getAmmoId())
                        .orElse(null);
                if (ammoId == null) {
                    return;
                }
                BlockEntity blockEntity = player.level().getBlockEntity(message.pos);
                if (!(blockEntity instanceof AmmoStorageBlockEntity storage)) {
                    return;
                }
                // The amount is the stack size of a one-item ammo stack, so one request asks for
                // at most one full stack.
                int amount = AmmoStorageHelper.getStackSize(AmmoStorageHelper.createAmmoStack(ammoId, 1));
                ItemStack loaded = storage.extractAmmo(ammoId, amount, false);
                if (loaded.isEmpty()) {
                    // An empty result still starts the cooldown, which limits how often requests
                    // against empty storage are served.
                    getPersistentData(player).putLong(LAST_PICKUP_TAG, gameTime);
                    player.sendOverlayMessage(Component.translatable("message.tacz.ammo_storage.no_gun_stock"));
                    return;
                }
                getPersistentData(player).putLong(LAST_PICKUP_TAG, gameTime);
                // pickedCount is read before add, because add can shrink loaded to whatever did
                // not fit; if add returns false, that leftover is dropped as an item.
                int pickedCount = loaded.getCount();
                if (!player.getInventory().add(loaded)) {
                    player.drop(loaded, false);
                }
                int totalPickedCount = getAccumulatedCount(player, ammoId, pickedCount, gameTime);
                player.sendOverlayMessage(Component.translatable("message.tacz.ammo_storage.picked", AmmoStorageHelper.createAmmoStack(ammoId, 1).getHoverName(), totalPickedCount));
                player.level().playSound(null, player.blockPosition(), SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 0.8F, 1.0F);
            });
        }
    }

    /**
     * Sums pickups of the same ammo made within ACCUMULATE_WINDOW_TICKS of the previous pickup.
     * Example: 30 rounds at tick 100, then 30 of the same ammo at tick 110, gives a total of 60. A
     * third pickup at tick 140 comes 30 ticks later, so the total restarts at 30. A different ammo
     * id also restarts the total. The window is measured from the latest pickup, not the first, so
     * a steady stream of pickups keeps adding.
     */
    private static int getAccumulatedCount(ServerPlayer player, Identifier ammoId, int pickedCount, long gameTime) {
        String ammoKey = ammoId.toString();
        long lastAccumulate = getPersistentData(player).getLongOr(LAST_ACCUMULATE_TAG, 0L);
        String accumulateAmmo = getPersistentData(player).getStringOr(ACCUMULATE_AMMO_TAG, "");
        int totalPickedCount = pickedCount;
        if (lastAccumulate > 0 && gameTime - lastAccumulate <= ACCUMULATE_WINDOW_TICKS && ammoKey.equals(accumulateAmmo)) {
            totalPickedCount += getPersistentData(player).getIntOr(ACCUMULATE_COUNT_TAG, 0);
        }
        getPersistentData(player).putLong(LAST_ACCUMULATE_TAG, gameTime);
        getPersistentData(player).putString(ACCUMULATE_AMMO_TAG, ammoKey);
        getPersistentData(player).putInt(ACCUMULATE_COUNT_TAG, totalPickedCount);
        return totalPickedCount;
    }
}
