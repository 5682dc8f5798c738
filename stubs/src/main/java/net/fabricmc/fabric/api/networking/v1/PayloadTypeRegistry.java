// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each play payload type, one registry
// per direction. A payload can only be sent in a direction its type is registered for.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C = new PayloadTypeRegistry<>("play server-to-client");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_C2S = new PayloadTypeRegistry<>("play client-to-server");
    private final String name;
    private final Map<Identifier, CustomPacketPayload.TypeAndCodec<? super B, ?>> types = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return PLAY_C2S;
    }

    /** Registers the codec for the type; a type registered twice in one direction throws. */
    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        CustomPacketPayload.TypeAndCodec<? super B, T> entry = new CustomPacketPayload.TypeAndCodec<>(type, codec);
        if (types.putIfAbsent(type.id(), entry) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered for " + name);
        }
        return entry;
    }

    /** The registered type and codec for the id, or null. */
    public CustomPacketPayload.TypeAndCodec<? super B, ?> get(Identifier id) {
        return types.get(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
