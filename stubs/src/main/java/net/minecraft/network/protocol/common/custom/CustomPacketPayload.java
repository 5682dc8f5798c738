// Stand-in for Minecraft's CustomPacketPayload: a play payload named by its Type's identifier.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload's channel; types are equal when their identifiers are. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    /** A type with the codec registered for it. */
    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
