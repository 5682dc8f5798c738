/*
 * Tells one client how many ticks a stun grenade deafens it; the count travels as a VarInt and the
 * client hands it straight to DeafenState.
 */
package me.melnerex.lrtactical.network.message;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.client.audio.DeafenState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A stun grenade deafened the player for that many ticks. */
public record ServerMessageDeafen(int ticks) implements CustomPacketPayload {
    public static final Type<ServerMessageDeafen> TYPE = new Type<>(Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, "deafen"));
    /**
     * A VarInt takes one byte for values up to 127, so the default stun of 100 ticks costs a
     * single byte.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerMessageDeafen> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> buffer.writeVarInt(message.ticks), buffer -> new ServerMessageDeafen(buffer.readVarInt()));

    @Override
    public Type<ServerMessageDeafen> type() {
        return TYPE;
    }

    public static void handle(ServerMessageDeafen message, ClientPlayNetworking.Context context) {
        // The count is passed on unchecked, so zero or negative values reach DeafenState as they
        // came.
        DeafenState.deafen(message.ticks);
    }
}
