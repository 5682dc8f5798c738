/*
 * Defers REI display-sync packets from a remote server until REI has no reload running and the
 * shaped-display serializer is registered. Each packet is copied into its own byte array and
 * queued with its registry access and downstream sink. A client end-tick hook releases the queue
 * once REI is ready, or once the oldest packet has waited 15 seconds. A disconnect hook drops it.
 * The queue, byte total and connection field tie one batch to one connection. Going over the
 * packet or byte budget flushes the queue first, so packets still reach the sink in arrival order.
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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_9129;

/**
 * Holds REI display sync packets from a remote server until REI's display registries are ready,
 * then forwards them to the original decoder.
 */
public final class ReiDisplayDecodeBarrier implements PacketTransformer {
    public static final class_2960 CHANNEL = class_2960.method_60654("roughlyenoughitems:sync_displays");
    /**
     * Budget for one deferred batch; the next packet past either limit makes the whole batch go
     * through at once.
     */
    private static final int MAX_PACKETS = 8;
    private static final int MAX_BYTES = 16 * 1024 * 1024;
    private static final long MAX_WAIT = TimeUnit.SECONDS.toNanos(15L);

    /**
     * Snapshot of one deferred packet, holding the sink it must later be replayed into and its
     * arrival time in nanoseconds for the timeout.
     */
    private record Pending(byte[] bytes, class_5455 registries, PacketTransformer.TransformationSink sink, long received) {
    }

    private final ArrayDeque<Pending> pending = new ArrayDeque<>();
    /**
     * Running total of queued payload bytes, kept in step with the queue and reset by clear.
     */
    private int bytes;
    private class_634 connection;

    public ReiDisplayDecodeBarrier() {
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> this.clear());
    }

    private static boolean ready() {
        return ReloadManagerImpl.countRunningReloadTasks() == 0
                && !PluginManager.areAnyReloading()
                && DisplaySerializerRegistry.getInstance().isRegistered(DefaultShapedDisplay.SERIALIZER);
    }

    @Override
    public void inbound(NetworkManager.Side side, class_2960 id, class_9129 buf, NetworkManager.PacketContext context, PacketTransformer.TransformationSink sink) {
        class_310 mc = class_310.method_1551();
        // Anything that is not a server-to-client packet on the display channel, or that fails
        // these client state checks, passes through undeferred.
        if (!mc.method_18854() || side != NetworkManager.Side.S2C || !CHANNEL.equals(id) || mc.method_1542() || mc.method_1562() == null) {
            sink.accept(side, id, buf);
            return;
        }
        // A batch queued under another connection is stale, so it is dropped before this packet is
        // queued.
        if (this.connection != mc.method_1562()) {
            this.clear();
        }

        int length = buf.readableBytes();
        // Written as a subtraction so the sum cannot overflow: with 10 MiB queued, a 7 MiB packet
        // gives 7 > 6 and triggers the flush.
        if (this.pending.size() >= MAX_PACKETS || length > MAX_BYTES - this.bytes) {
            GunMod.LOGGER.warn("[TACZ REI] Display sync exceeds deferral budget; using REI's decoder now");
            // Draining first delivers the older packets before this one, so order is kept.
            this.drain();
            sink.accept(side, id, buf);
            return;
        }

        // Copied so the queue owns the bytes regardless of what happens to the incoming buffer
        // afterwards.
        byte[] owned = new byte[length];
        buf.method_52979(owned);
        this.connection = mc.method_1562();
        this.pending.addLast(new Pending(owned, buf.method_56349(), sink, System.nanoTime()));
        this.bytes += length;
    }

    @Override
    public void outbound(NetworkManager.Side side, class_2960 id, class_9129 buf, PacketTransformer.TransformationSink sink) {
        sink.accept(side, id, buf);
    }

    private void tick(class_310 mc) {
        if (this.pending.isEmpty()) {
            return;
        }
        // The world is gone or the connection changed, so the batch no longer applies and is
        // discarded.
        if (mc.method_1562() != this.connection || mc.field_1687 == null) {
            this.clear();
            return;
        }
        if (!ready()) {
            // The timeout counts from the oldest queued packet, not the newest.
            if (System.nanoTime() - this.pending.getFirst().received < MAX_WAIT) {
                return;
            }
            GunMod.LOGGER.warn("[TACZ REI] Display registries still busy after 15s; falling back to REI's decoder");
        } else {
            GunMod.LOGGER.info("[TACZ REI] Forwarding {} deferred display packet(s), {} bytes to the ready REI decoder",
                    this.pending.size(), this.bytes);
        }
        this.drain();
    }

    /**
     * Rewraps each packet's bytes with its saved registries and replays it into its sink, in
     * arrival order. A runtime exception abandons the rest of the batch, and the state is always
     * reset at the end.
     */
    private void drain() {
        try {
            while (!this.pending.isEmpty()) {
                Pending packet = this.pending.removeFirst();
                class_9129 buf = new class_9129(Unpooled.wrappedBuffer(packet.bytes), packet.registries);
                try {
                    packet.sink.accept(NetworkManager.Side.S2C, CHANNEL, buf);
                } finally {
                    // Released even when the sink throws, so the wrapped buffer does not leak.
                    buf.release();
                }
            }
        } catch (RuntimeException ex) {
            GunMod.LOGGER.warn("[TACZ REI] Could not read server display sync; discarding deferred batch", ex);
        } finally {
            this.clear();
        }
    }

    private void clear() {
        this.pending.clear();
        this.bytes = 0;
        this.connection = null;
    }
}
