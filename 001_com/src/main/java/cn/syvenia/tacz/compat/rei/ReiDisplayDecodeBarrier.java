/*
 * Holds server-to-client display sync packets on one channel until the client's display registries
 * look ready, then replays them in arrival order, each to the sink it came with. The inbound hook
 * copies each payload into an owned byte array and stores it with its registry access and sink.
 * The end-of-tick hook checks readiness and drains the queue, or drains anyway once the oldest
 * packet has waited past the time limit. The queue, byte total and connection are shared state,
 * reset on disconnect, on a connection change and after every drain.
 */
package cn.syvenia.tacz.compat.rei;

import com.tacz.guns.GunMod;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.transformers.PacketTransformer;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import me.shedaniel.rei.api.common.display.DisplaySerializerRegistry;
import me.shedaniel.rei.api.common.plugins.PluginManager;
import me.shedaniel.rei.impl.common.plugins.ReloadManagerImpl;
import me.shedaniel.rei.plugin.common.displays.crafting.DefaultShapedDisplay;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

public final class ReiDisplayDecodeBarrier implements PacketTransformer {
    public static final Identifier CHANNEL = Identifier.parse("roughlyenoughitems:sync_displays");

    /**
     * Deferral budget: once eight packets are queued, or a new packet would push queued bytes past
     * 16 MiB, inbound stops queuing and drains instead.
     */
    private static final int MAX_PACKETS = 8;
    private static final int MAX_BYTES = 16 * 1024 * 1024;
    /**
     * Measured from the arrival of the oldest queued packet, not the newest.
     */
    private static final long MAX_WAIT = TimeUnit.SECONDS.toNanos(15L);

    private record Pending(byte[] bytes, RegistryAccess registries,
                           TransformationSink sink, long received) {}

    private final ArrayDeque<Pending> pending = new ArrayDeque<>();
    /**
     * Running total of queued payload lengths, kept in step with pending so the budget check needs
     * no summing.
     */
    private int bytes;
    /**
     * Connection the queue belongs to; a different connection means the queued bytes are stale.
     */
    private ClientPacketListener connection;

    public ReiDisplayDecodeBarrier() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    /**
     * All three must hold: no reload tasks running, no plugin reloading, and the shaped display
     * serializer registered, which is used here as the sign that serializers are in place.
     */
    private static boolean ready() {
        return ReloadManagerImpl.countRunningReloadTasks() == 0
                && !PluginManager.areAnyReloading()
                && DisplaySerializerRegistry.getInstance().isRegistered(
                        DefaultShapedDisplay.SERIALIZER);
    }

    @Override
    public void inbound(NetworkManager.Side side, Identifier id, RegistryFriendlyByteBuf buf,
                        NetworkManager.PacketContext context, TransformationSink sink) {
        Minecraft mc = Minecraft.getInstance();
        // Only main-thread, server-to-client packets on the display channel over a remote
        // connection are deferred; anything else, including play on an integrated server, passes
        // straight through.
        if (!mc.isSameThread() || side != NetworkManager.Side.S2C
                || !CHANNEL.equals(id) || mc.isLocalServer() || mc.getConnection() == null) {
            sink.accept(side, id, buf);
            return;
        }

        // A queue left from an earlier connection is dropped before this packet is counted.
        if (connection != mc.getConnection()) {
            clear();
        }
        int length = buf.readableBytes();
        // Written as a subtraction so length plus bytes cannot overflow; e.g. with 10 MiB queued,
        // a 7 MiB packet fails since 7 > 16 - 10 = 6. Draining first keeps older packets ahead of
        // this one.
        if (pending.size() >= MAX_PACKETS || length > MAX_BYTES - bytes) {
            GunMod.LOGGER.warn("[TACZ REI] Display sync exceeds deferral budget; using REI's decoder now");
            drain();
            sink.accept(side, id, buf);
            return;
        }

        // The copy lets the packet outlive buf; reading it also consumes buf's readable bytes.
        byte[] owned = new byte[length];
        buf.readBytes(owned);
        connection = mc.getConnection();
        pending.addLast(new Pending(owned, buf.registryAccess(), sink, System.nanoTime()));
        bytes += length;
    }

    @Override
    public void outbound(NetworkManager.Side side, Identifier id, RegistryFriendlyByteBuf buf,
                         TransformationSink sink) {
        sink.accept(side, id, buf);
    }

    private void tick(Minecraft mc) {
        if (pending.isEmpty()) return;
        // A changed connection or no loaded level means the queued data no longer applies, so it
        // is discarded unsent.
        if (mc.getConnection() != connection || mc.level == null) {
            clear();
            return;
        }
        if (!ready()) {
            // Keeps waiting until the oldest packet is 15 seconds old, then forwards regardless.
            if (System.nanoTime() - pending.getFirst().received < MAX_WAIT) return;
            GunMod.LOGGER.warn("[TACZ REI] Display registries still busy after 15s; falling back to REI's decoder");
        } else {
            GunMod.LOGGER.info("[TACZ REI] Forwarding {} deferred display packet(s), {} bytes to the ready REI decoder", pending.size(), bytes);
        }
        drain();
    }

    /**
     * Rewraps each payload with its saved registries and hands it to its own sink in FIFO order,
     * releasing the buffer even if the sink throws. A runtime exception stops the loop and drops
     * what remains; state is cleared in every case.
     */
    private void drain() {
        try {
            while (!pending.isEmpty()) {
                Pending packet = pending.removeFirst();
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                        Unpooled.wrappedBuffer(packet.bytes), packet.registries);
                try {
                    packet.sink.accept(NetworkManager.Side.S2C, CHANNEL, buf);
                } finally {
                    buf.release();
                }
            }
        } catch (RuntimeException ex) {
            GunMod.LOGGER.warn("[TACZ REI] Could not read server display sync; discarding deferred batch", ex);
        } finally {
            clear();
        }
    }

    private void clear() {
        pending.clear();
        bytes = 0;
        connection = null;
    }
}
