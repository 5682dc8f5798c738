/*
 * Relays a gun's fire or reload-finish from the server to clients, so that client-side listeners
 * run with LogicalSide.CLIENT. notifyClients sends the message to tracking players other than the
 * shooter. For FINISH_RELOAD it also sends it to the shooter when that shooter is a player. On the
 * client, handle resolves the entity id and posts the matching event.
 */
package com.tacz.guns.network.message.event;

import cn.syvenia.tacz.api.LogicalSide;

import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record ServerMessageGunActionPost(Kind kind, int entityId, ItemStack stack) implements CustomPacketPayload {
    public static final Type<ServerMessageGunActionPost> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("tacz", "s2c_gun_action_post"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessageGunActionPost> CODEC =
            StreamCodec.ofMember(
                    (message, buf) -> {
                        buf.writeEnum(message.kind);
                        buf.writeVarInt(message.entityId);
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, message.stack);
                    },
                    buf -> new ServerMessageGunActionPost(
                            buf.readEnum(Kind.class),
                            buf.readVarInt(),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
                    )
            );

    @Override
    public Type<ServerMessageGunActionPost> type() {
        return TYPE;
    }

    public static void notifyClients(Kind kind, LivingEntity shooter, ItemStack gun) {
        // Copies the stack when the call is made, so the message holds the gun's state at that
        // moment.
        var message = new ServerMessageGunActionPost(kind, shooter.getId(), gun.copy());
        for (ServerPlayer player : PlayerLookup.tracking(shooter)) {
            // Skips the shooter here, along with any client that has not registered this channel.
            if (player != shooter && ServerPlayNetworking.canSend(player, TYPE)) {
                ServerPlayNetworking.send(player, message);
            }
        }
        // The shooter is informed only when a reload finishes, never when it fires.
        if (kind == Kind.FINISH_RELOAD
                && shooter instanceof ServerPlayer player
                && ServerPlayNetworking.canSend(player, TYPE)) {
            ServerPlayNetworking.send(player, message);
        }
    }

    @Environment(EnvType.CLIENT)
    public void handle(LocalPlayer player) {
        // Ignores the message if the entity is not loaded on this client or is not a LivingEntity.
        if (!(player.level().getEntity(this.entityId) instanceof LivingEntity shooter)) {
            return;
        }
        switch (this.kind) {
            case FIRE -> GunFirePostEvent.EVENT.invoker().post(
                    new GunFirePostEvent(shooter, this.stack, LogicalSide.CLIENT));
            case FINISH_RELOAD -> GunFinishReloadEvent.EVENT.invoker().post(
                    new GunFinishReloadEvent(shooter, this.stack, LogicalSide.CLIENT));
        }
    }

    /**
     * writeEnum sends the ordinal, so the order of these constants is part of the wire format on
     * both sides.
     */
    public enum Kind {
        FIRE,
        FINISH_RELOAD
    }
}
