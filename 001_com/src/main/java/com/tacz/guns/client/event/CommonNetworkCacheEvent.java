/*
 * Clears network-synced gun pack data when the client leaves a server, either through a
 * packet-listener disconnect or a local logout; both paths share one clearing routine. Remote-only
 * caches are kept for the integrated server's memory connection.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.client.compat.RecipeViewerReloadBridge;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.network.message.ServerMessageSyncGunPackPart;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.network.CommonNetworkCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;

@Environment(EnvType.CLIENT)
public class CommonNetworkCacheEvent {
    public static void onDisconnect(ClientPacketListener handler, Minecraft client) {
        // Runs later on the client thread, by which time a new connection may already exist;
        // clearing only when there is no connection or the current one is still the disconnecting
        // handler keeps a freshly joined server's data intact.
        client.execute(() -> {
            ClientPacketListener current = client.getConnection();
            if (current == null || current == handler) {
                clearDisconnected(handler.getConnection());
            }
        });
    }

    public static void onLocalLogout(Connection connection) {
        clearDisconnected(connection);
    }

    private static void clearDisconnected(Connection connection) {
        ServerMessageSyncGunPackPart.clearPendingSync();
        RecipeViewerReloadBridge.clear();
        // only remote connections are cleared; the memory connection is the integrated server
        // Pending sync parts and recipe-viewer state are cleared for every connection, even the
        // memory one.
        if (connection != null && !connection.isMemoryConnection()) {
            CommonAssetsManager.clearInstance();
            CommonNetworkCache.INSTANCE.clear();
            ClientIndexManager.clear();
        }
    }
}
