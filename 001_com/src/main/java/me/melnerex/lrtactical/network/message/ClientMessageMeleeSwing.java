/*
 * Carries an empty client-to-server signal that the player swung a melee weapon; the server
 * answers by running the melee attack logic for the sending player.
 */
package me.melnerex.lrtactical.network.message;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.event.MeleeAttackHandler;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The player swung a tactical melee weapon at no entity in vanilla reach. */
public record ClientMessageMeleeSwing() implements CustomPacketPayload {
    public static final Type<ClientMessageMeleeSwing> TYPE = new Type<>(Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, "melee_swing"));
    /**
     * Nothing is written, since the payload type alone is the message; decoding just builds a new
     * empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessageMeleeSwing> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> { }, buffer -> new ClientMessageMeleeSwing());

    @Override
    public Type<ClientMessageMeleeSwing> type() {
        return TYPE;
    }

    public static void handle(ClientMessageMeleeSwing message, ServerPlayNetworking.Context context) {
        // The swing is handed to the server's executor, so MeleeAttackHandler.onSwing runs as a
        // queued task, and a null player skips it.
        context.server().execute(() -> {
            if (context.player() != null) {
                MeleeAttackHandler.onSwing(context.player());
            }
        });
    }
}
