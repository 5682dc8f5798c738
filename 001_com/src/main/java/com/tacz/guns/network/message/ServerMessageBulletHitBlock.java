/*
 * Tells clients where a bullet struck a block so each can spawn a bullet hole particle. On the
 * server, broadcast filters the level's players by the configured send distance, always includes
 * the shooter, and sends the Incendiary wrapper when the flag is set and the client can receive
 * it. On the client, handle queues particle creation on the client thread and passes the
 * incendiary flag through to BulletHoleOption. Incendiary reuses this record's codec and differs
 * only in its packet type.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.particles.BulletHoleOption;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public record ServerMessageBulletHitBlock(Vec3 hit, Direction face, BlockPos block, String ammo, String gun,
                                          String display) implements CustomPacketPayload {
    public static final Type<ServerMessageBulletHitBlock> TYPE = new Type<>(Identifier.parse("tacz:server_message_bullet_hit_block"));
    /**
     * Writes three doubles, the face, the block position and three strings; the decoder reads them
     * in that order, which works because Java evaluates constructor arguments from left to right.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessageBulletHitBlock> STREAM_CODEC = StreamCodec.of((buf, packet) -> {
        buf.writeDouble(packet.hit.x);
        buf.writeDouble(packet.hit.y);
        buf.writeDouble(packet.hit.z);
        buf.writeEnum(packet.face);
        buf.writeBlockPos(packet.block);
        buf.writeUtf(packet.ammo);
        buf.writeUtf(packet.gun);
        buf.writeUtf(packet.display);
    }, buf -> new ServerMessageBulletHitBlock(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readEnum(Direction.class), buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The shooter always gets the packet, and a range of zero or less removes the limit. Otherwise
     * squared distances are compared, for example range 64 gives 4096, so a player 50 blocks away
     * (2500) is sent it and one 70 away (4900) is not. The cast to double keeps range * range from
     * overflowing int.
     */
    public static boolean shouldSend(int range, boolean shooter, double squaredDistance) {
        return shooter || range <= 0 || squaredDistance <= (double) range * range;
    }

    public void broadcast(ServerLevel level, @Nullable Entity shooter) {
        broadcast(level, shooter, false);
    }

    public void broadcast(ServerLevel level, @Nullable Entity shooter, boolean incendiary) {
        int range = SyncConfig.BULLET_HIT_BLOCK_EFFECT_SEND_DISTANCE.get();
        for (ServerPlayer player : level.players()) {
            if (!shouldSend(range, player == shooter, player.distanceToSqr(hit))) {
                continue;
            }
            // A client that cannot receive Incendiary falls back to the plain packet and sees an
            // ordinary hole; a player who can take neither is skipped.
            if (incendiary && ServerPlayNetworking.canSend(player, Incendiary.TYPE)) {
                NetworkHandler.sendToClientPlayer(new Incendiary(this), player);
            } else if (ServerPlayNetworking.canSend(player, TYPE)) {
                NetworkHandler.sendToClientPlayer(this, player);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static void handle(ServerMessageBulletHitBlock packet, ClientPlayNetworking.Context context) {
        handle(packet, context, false);
    }

    @Environment(EnvType.CLIENT)
    public static void handle(ServerMessageBulletHitBlock packet, ClientPlayNetworking.Context context,
            boolean incendiary) {
        context.client().execute(() -> {
            Minecraft mc = context.client();
            // Decoded doubles may be NaN or infinite, so such a hit is dropped, as is any packet
            // that arrives with no level loaded.
            if (mc.level == null || !Double.isFinite(packet.hit.x) || !Double.isFinite(packet.hit.y) || !Double.isFinite(packet.hit.z)) {
                return;
            }
            mc.particleEngine.createParticle(new BulletHoleOption(packet.face, packet.block, packet.ammo, packet.gun, packet.display, incendiary), packet.hit.x, packet.hit.y, packet.hit.z, 0, 0, 0);
        });
    }

    /**
     * Wraps a hit under its own packet type so the client can tell incendiary hits apart; CODEC
     * maps the base codec, so the bytes on the wire are identical.
     */
    public record Incendiary(ServerMessageBulletHitBlock hit) implements CustomPacketPayload {
        public static final Type<Incendiary> TYPE = new Type<>(Identifier.parse("tacz:incendiary_hit_block"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Incendiary> CODEC = ServerMessageBulletHitBlock.STREAM_CODEC.map(Incendiary::new, Incendiary::hit);

        @Override
        public Type<Incendiary> type() {
            return TYPE;
        }
    }
}
