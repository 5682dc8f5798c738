// Stand-in for Architectury's NetworkManager: the receivers registered per payload type with their
// packet transformer chain (kept; the loopback networking does not route through them).
package dev.architectury.networking;

import dev.architectury.networking.transformers.PacketTransformer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class NetworkManager {
    public static final Map<Identifier, List<PacketTransformer>> TRANSFORMERS = new ConcurrentHashMap<>();

    private NetworkManager() {
    }

    /**
     * This stub ignores the side, the codec and the receiver, so no receiver is ever called.
     * Architectury registers them so that packets of this type are decoded and handed to the
     * receiver.
     */
    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
                                                                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                        List<PacketTransformer> transformers, NetworkReceiver<T> receiver) {
        TRANSFORMERS.put(type.id(), List.copyOf(transformers));
    }

    public enum Side {
        S2C,
        C2S
    }

    public interface PacketContext {
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }
}
