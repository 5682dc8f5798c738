/*
 * Tells the client to play a gun's unload sound, identified by gun id and display id. encode
 * writes the two resource locations and decode reads them back in the same order, the first into
 * gunId. handle queues playSound only on client reception. playSound does nothing while there is
 * no local player.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.client.sound.SoundPlayManager;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class ServerMessageGunUnload {
    private final ResourceLocation gunId;
    private final ResourceLocation gunDisplayId;

    public ServerMessageGunUnload(ResourceLocation gunId, ResourceLocation gunDisplayId) {
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
    }

    public static void encode(ServerMessageGunUnload message, FriendlyByteBuf buf) {
        buf.m_130085_(message.gunId);
        buf.m_130085_(message.gunDisplayId);
    }

    public static ServerMessageGunUnload decode(FriendlyByteBuf buf) {
        return new ServerMessageGunUnload(buf.m_130281_(), buf.m_130281_());
    }

    public static void handle(ServerMessageGunUnload message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sound is queued only when received on the client, while the packet is marked handled
        // on either side.
        if (context.getDirection().getReceptionSide().isClient()) {
            context.enqueueWork(() -> playSound(message));
        }
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void playSound(ServerMessageGunUnload message) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            SoundPlayManager.playUnloadSound(player, message.gunId, message.gunDisplayId);
        }
    }
}
