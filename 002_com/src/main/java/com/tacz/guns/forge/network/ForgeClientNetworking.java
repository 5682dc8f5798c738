/*
 * Routes a decoded payload to the client handler declared in its spec.
 */
package com.tacz.guns.forge.network;

import com.tacz.guns.client.network.ClientThreadExecutor;
import com.tacz.guns.network.ClientPacketContext;
import com.tacz.guns.platform.NetworkPlatform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

final class ForgeClientNetworking {
    private ForgeClientNetworking() {
    }

    static <T extends CustomPacketPayload> void handle(NetworkPlatform.PayloadSpec<T> spec, T packet) {
        // Each packet gets a new context wrapping the shared client thread executor instance.
        spec.clientHandler().handle(packet, new ClientPacketContext(ClientThreadExecutor.INSTANCE));
    }
}
