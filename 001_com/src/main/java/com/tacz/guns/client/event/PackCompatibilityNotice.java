/*
 * Posts a chat notice naming gun packs that need conversion. Joining a server queues those pack
 * names and sets a 20-tick delay. The end-of-tick handler then waits for a player and for the
 * countdown, and announces each name not shown before, with clickable guide and dismiss links.
 * Those links run a client command; dismiss saves a config flag that suppresses all later notices.
 * Disconnecting resets the queue, the announced set and the delay.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.config.ConfigPersist;
import com.tacz.guns.config.common.OtherConfig;
import com.tacz.guns.resource.GunPackLoader;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.packs.PackType;

public final class PackCompatibilityNotice {
    /**
     * Insertion order keeps names in the order they were queued, and repeated names collapse into
     * one entry.
     */
    private static final Set<String> pending = new LinkedHashSet<>();
    /**
     * Names already shown; only reset() empties it, so within a session each name is announced at
     * most once.
     */
    private static final Set<String> announced = new HashSet<>();
    private static int delay;

    private PackCompatibilityNotice() {
    }

    public static void accept(Collection<String> names) {
        for (String name : names) {
            // Control characters and section signs are stripped, so a pack name cannot carry chat
            // formatting codes into the notice.
            pending.add(name.replaceAll("[\\p{Cntrl}§]", ""));
        }
    }

    public static Set<String> announcedPacks() {
        // Returns a snapshot, so callers cannot change the announced set.
        return Set.copyOf(announced);
    }

    public static void reset() {
        pending.clear();
        announced.clear();
        delay = 0;
    }

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            delay = 20;
            accept(GunPackLoader.INSTANCE.getPacksNeedingConversion(PackType.CLIENT_RESOURCES));
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Trace: after join, delay is 20 and each tick with a player pre-decrements it; the
            // check passes on the tick it hits 0, the 20th such tick. Ticks without a player
            // return before decrementing, so the countdown starts only once the player exists.
            if (client.player == null || (delay > 0 && --delay > 0)) {
                return;
            }
            // While hidden, names stay queued but are never marked announced.
            if (OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING.get()) {
                return;
            }
            List<String> fresh = pending.stream().filter(n -> !announced.contains(n)).toList();
            if (fresh.isEmpty()) {
                return;
            }
            // Names are marked before the message is sent, so the same tick cannot announce them
            // twice.
            announced.addAll(fresh);
            MutableComponent guide = Component.translatable("message.tacz.pack_compatibility.guide")
                    .withStyle(style -> style.withColor(ChatFormatting.GREEN).withUnderlined(true)
                            .withClickEvent(new ClickEvent.RunCommand("/tacz_pack_compat guide")));
            MutableComponent dismiss = Component.translatable("message.tacz.pack_compatibility.dismiss")
                    .withStyle(style -> style.withColor(ChatFormatting.GRAY)
                            .withClickEvent(new ClickEvent.RunCommand("/tacz_pack_compat dismiss")));
            client.player.sendSystemMessage(Component.translatable("message.tacz.pack_compatibility.notice",
                    String.join(", ", fresh)).withStyle(ChatFormatting.YELLOW).append(" ").append(guide).append(" ").append(dismiss));
        });
        // guide prints the help text; dismiss sets the hide flag and saves every config so the
        // choice persists across restarts.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(ClientCommands.literal("tacz_pack_compat")
                .then(ClientCommands.literal("guide").executes(context -> {
                    ((FabricClientCommandSource) context.getSource()).sendFeedback(Component.translatable("message.tacz.pack_compatibility.help"));
                    return 1;
                }))
                .then(ClientCommands.literal("dismiss").executes(context -> {
                    OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING.set(true);
                    ConfigPersist.saveAll();
                    ((FabricClientCommandSource) context.getSource()).sendFeedback(Component.translatable("message.tacz.pack_compatibility.hidden"));
                    return 1;
                }))));
    }
}
