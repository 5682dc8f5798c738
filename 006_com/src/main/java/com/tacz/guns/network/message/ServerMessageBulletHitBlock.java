/*
 * Tells the client where a bullet struck a block so it can play the hit effects there. The Vec3
 * constructor splits the hit point into three doubles for the sender; decode uses the all-fields
 * constructor. encode writes the coordinates, direction, block position, the three id strings and
 * the incendiary flag, and decode reads them in the same order. handle queues handleClient only
 * when the packet arrives on the client side. handleClient passes everything on to
 * HitBlockEffectHandler once a client level exists.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.client.particle.HitBlockEffectHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class ServerMessageBulletHitBlock {
    /**
     * The hit point is kept as separate doubles, written and read one by one, and rebuilt into a
     * Vec3 on the client.
     */
    private final double hitX;
    private final double hitY;
    private final double hitZ;
    private final Direction direction;
    private final BlockPos blockPos;
    private final String ammoId;
    private final String gunId;
    private final String gunDisplayId;
    private final boolean incendiary;


    /**
     * This constructor is for the sender and copies the three coordinates out of hitVec.
     */
    public ServerMessageBulletHitBlock(Vec3 hitVec, Direction direction, BlockPos blockPos, String ammoId,
                                       String gunId, String gunDisplayId, boolean incendiary) {
        this.hitX = hitVec.f_82479_;
        this.hitY = hitVec.f_82480_;
        this.hitZ = hitVec.f_82481_;
        this.direction = direction;
        this.blockPos = blockPos;
        this.ammoId = ammoId;
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
        this.incendiary = incendiary;
    }

    public ServerMessageBulletHitBlock(double hitX, double hitY, double hitZ, Direction direction, BlockPos blockPos,
                                       String ammoId, String gunId, String gunDisplayId, boolean incendiary) {
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.direction = direction;
        this.blockPos = blockPos;
        this.ammoId = ammoId;
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
        this.incendiary = incendiary;
    }

    public static void encode(ServerMessageBulletHitBlock message, FriendlyByteBuf buf) {
        buf.writeDouble(message.hitX);
        buf.writeDouble(message.hitY);
        buf.writeDouble(message.hitZ);
        buf.m_130068_(message.direction);
        buf.m_130064_(message.blockPos);
        buf.m_130070_(message.ammoId);
        buf.m_130070_(message.gunId);
        buf.m_130070_(message.gunDisplayId);
        buf.writeBoolean(message.incendiary);
    }

    public static ServerMessageBulletHitBlock decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so this call reads the fields in encode's order.
        // The three strings land in ammoId, gunId and gunDisplayId in turn.
        return new ServerMessageBulletHitBlock(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130066_(Direction.class),
                buf.m_130135_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(ServerMessageBulletHitBlock message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued only on the client reception side, but the packet is marked handled
        // in either case.
        if (context.getDirection().getReceptionSide().isClient()) {
            context.enqueueWork(() -> handleClient(message));
        }
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(ServerMessageBulletHitBlock message) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no client level there is nowhere to draw the effect, so the message is dropped.
        if (level == null) {
            return;
        }
        HitBlockEffectHandler.handle(level, new Vec3(message.hitX, message.hitY, message.hitZ), message.direction,
                message.blockPos, message.ammoId, message.gunId, message.gunDisplayId, message.incendiary);
    }
}
