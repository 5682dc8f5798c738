package com.tacz.guns.network.message.event;

import cn.syvenia.tacz.api.LogicalSide;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the attacker's client that its bullet hurt (and, with kill set, killed) an entity, and the
 * hurt player's client that it was hurt, so the hurt and kill events run on their client side.
 */
public record ServerMessageGunHurt(int bulletId, int hurtEntityId, int attackerId, Identifier gunId, float amount,
                                   boolean isHeadShot, boolean kill) implements CustomPacketPayload {
    public static final Type<ServerMessageGunHurt> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "s2c_gun_hurt"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessageGunHurt> CODEC = StreamCodec.ofMember(
            (message, buf) -> {
                buf.writeVarInt(message.bulletId);
                buf.writeVarInt(message.hurtEntityId);
                buf.writeVarInt(message.attackerId);
                buf.writeIdentifier(message.gunId);
                buf.writeFloat(message.amount);
                buf.writeBoolean(message.isHeadShot);
                buf.writeBoolean(message.kill);
            },
            buf -> new ServerMessageGunHurt(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readIdentifier(),
                    buf.readFloat(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<ServerMessageGunHurt> type() {
        return TYPE;
    }

    /** The attacker's client hears of the hurt and the kill; the hurt player's, if another, of the hurt only. */
    public static void notifyClients(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker, Identifier gunId,
                                     float amount, boolean isHeadShot, boolean kill) {
        var message = new ServerMessageGunHurt(bullet.getId(), hurtEntity.getId(), attacker == null ? -1 : attacker.getId(),
                gunId, amount, isHeadShot, kill);
        if (attacker instanceof ServerPlayer player && ServerPlayNetworking.canSend(player, TYPE)) {
            ServerPlayNetworking.send(player, message);
        }
        if (hurtEntity instanceof ServerPlayer player && player != attacker && ServerPlayNetworking.canSend(player, TYPE)) {
            ServerPlayNetworking.send(player, new ServerMessageGunHurt(message.bulletId, message.hurtEntityId,
                    message.attackerId, gunId, amount, isHeadShot, false));
        }
    }

    @Environment(EnvType.CLIENT)
    public void handle(LocalPlayer player) {
        // The hurt entity may be missing on this client; the message is then dropped. The bullet
        // may already be gone, and the attacker unknown.
        Entity hurtEntity = player.level().getEntity(this.hurtEntityId);
        if (hurtEntity == null) {
            return;
        }
        Entity bullet = player.level().getEntity(this.bulletId);
        LivingEntity attacker = player.level().getEntity(this.attackerId) instanceof LivingEntity living ? living : null;
        EntityHurtByGunEvent.POST.invoker().onHurt(new EntityHurtByGunEvent.Post(bullet, hurtEntity, attacker, this.gunId,
                this.amount, this.isHeadShot, LogicalSide.CLIENT));
        if (this.kill && hurtEntity instanceof LivingEntity killed) {
            EntityKillByGunEvent.CALLBACK.invoker().onKill(new EntityKillByGunEvent(bullet, killed, attacker, this.gunId,
                    this.isHeadShot, LogicalSide.CLIENT));
        }
    }
}
