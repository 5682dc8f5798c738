// Stand-in for REI's client start: registers the receiver of the server's display sync (the
// received displays are not decoded here), starts a plugin reload when the player joins and lets
// it run on the client tick.
package me.shedaniel.rei;

import dev.architectury.networking.NetworkManager;

import java.util.List;

import me.shedaniel.rei.impl.common.plugins.ReloadManagerImpl;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class RoughlyEnoughItemsCoreClient implements ClientModInitializer {
    public static final CustomPacketPayload.Type<SyncDisplays> SYNC_DISPLAYS =
            new CustomPacketPayload.Type<>(Identifier.parse("roughlyenoughitems:sync_displays"));

    @Override
    public void onInitializeClient() {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SYNC_DISPLAYS,
                StreamCodec.unit(new SyncDisplays()), List.of(), (payload, context) -> {
                });
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ReloadManagerImpl.startReload());
        ClientTickEvents.END_CLIENT_TICK.register(client -> ReloadManagerImpl.tick());
    }

    public record SyncDisplays() implements CustomPacketPayload {
        @Override
        public Type<SyncDisplays> type() {
            return SYNC_DISPLAYS;
        }
    }
}
