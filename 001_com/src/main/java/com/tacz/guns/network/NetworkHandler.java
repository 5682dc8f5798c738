/*
 * Setup runs in two steps: registerPayloads on both client and server, then registerC2SPackets on
 * the server and registerS2CPackets on the client, since a receiver can only be set for a type
 * already registered. Each message class supplies a TYPE and a stream codec under the name
 * STREAM_CODEC or CODEC. Most receivers are method references to the message's own handle; the
 * rest adapt the call by unwrapping a payload, queueing work on the game thread or passing only
 * the player or the connection. sendToClientPlayer sends any server message to one player.
 */
package com.tacz.guns.network;

import com.tacz.guns.network.message.ClientMessageAmmoStorageClick;
import com.tacz.guns.network.message.ClientMessageAmmoStorageInteract;
import com.tacz.guns.network.message.ClientMessageInstallVirtualAttachment;
import com.tacz.guns.network.message.ClientMessagePlayerAim;
import com.tacz.guns.network.message.ClientMessagePlayerDrawGun;
import com.tacz.guns.network.message.ClientMessagePlayerFireSelect;
import com.tacz.guns.network.message.ClientMessagePlayerMelee;
import com.tacz.guns.network.message.ClientMessagePlayerReloadGun;
import com.tacz.guns.network.message.ClientMessagePlayerShoot;
import com.tacz.guns.network.message.ClientMessagePlayerUnloadGun;
import com.tacz.guns.network.message.ClientMessageSetAttachmentVariant;
import com.tacz.guns.network.message.ClientMessageSetSlotAdapter;
import com.tacz.guns.network.message.ServerMessageRefreshRefitScreen;
import com.tacz.guns.network.message.ServerMessageAmmoStorageContents;
import com.tacz.guns.network.message.ServerMessageBulletHitBlock;
import com.tacz.guns.network.message.ServerMessageGunUnload;
import com.tacz.guns.network.message.event.ServerMessageGunActionPost;
import com.tacz.guns.network.message.event.ServerMessageGunHurt;
import com.tacz.guns.network.message.ServerMessagePackWarnings;
import com.tacz.guns.network.message.ServerMessageSyncGunPack;
import com.tacz.guns.network.message.ServerMessageSyncGunPackPart;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mod's play payloads. Both sides register every payload type with its codec; the server then
 * sets the receivers of client messages, the client those of server messages.
 */
public final class NetworkHandler {
    /**
     * No instances; every member is static.
     */
    private NetworkHandler() {
    }

    /** Both directions' payload types with their codecs; runs on both sides before any receiver is set. */
    public static void registerPayloads() {
        // A type registered with playS2C may only travel from server to client, and one registered
        // with playC2S only from client to server.
        PayloadTypeRegistry.playS2C().register(ServerMessageAmmoStorageContents.TYPE, ServerMessageAmmoStorageContents.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessageAmmoStorageClick.TYPE, ClientMessageAmmoStorageClick.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessageAmmoStorageInteract.TYPE, ClientMessageAmmoStorageInteract.STREAM_CODEC);
        // The field name differs from most messages, but what matters is that it is the stream
        // codec for this payload.
        PayloadTypeRegistry.playC2S().register(ClientMessageInstallVirtualAttachment.TYPE, ClientMessageInstallVirtualAttachment.CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessageSetAttachmentVariant.TYPE, ClientMessageSetAttachmentVariant.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessageSetSlotAdapter.TYPE, ClientMessageSetSlotAdapter.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessageRefreshRefitScreen.TYPE, ServerMessageRefreshRefitScreen.STREAM_CODEC);
        // Pack sync uses three payload types: a single part, an extended part and the whole pack,
        // each with its own codec.
        PayloadTypeRegistry.playS2C().register(ServerMessageSyncGunPackPart.TYPE, ServerMessageSyncGunPackPart.CODEC);
        // The extended part is its own type wrapping a plain part; its receiver unwraps it with
        // payload().
        PayloadTypeRegistry.playS2C().register(ServerMessageSyncGunPackPart.Extended.TYPE, ServerMessageSyncGunPackPart.Extended.CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessageSyncGunPack.TYPE, ServerMessageSyncGunPack.CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessagePackWarnings.TYPE, ServerMessagePackWarnings.CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerShoot.TYPE, ClientMessagePlayerShoot.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerReloadGun.TYPE, ClientMessagePlayerReloadGun.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerFireSelect.TYPE, ClientMessagePlayerFireSelect.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerUnloadGun.TYPE, ClientMessagePlayerUnloadGun.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerDrawGun.TYPE, ClientMessagePlayerDrawGun.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerMelee.TYPE, ClientMessagePlayerMelee.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessagePlayerAim.TYPE, ClientMessagePlayerAim.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessageGunUnload.TYPE, ServerMessageGunUnload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessageBulletHitBlock.TYPE, ServerMessageBulletHitBlock.STREAM_CODEC);
        // Incendiary hits have their own type; it carries the same hit data, read back with hit().
        PayloadTypeRegistry.playS2C().register(ServerMessageBulletHitBlock.Incendiary.TYPE, ServerMessageBulletHitBlock.Incendiary.CODEC);
        // The gun action post and gun hurt messages sit in the event message package and, like the
        // pack sync and warning types, use a field named CODEC.
        PayloadTypeRegistry.playS2C().register(ServerMessageGunActionPost.TYPE, ServerMessageGunActionPost.CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessageGunHurt.TYPE, ServerMessageGunHurt.CODEC);
    }

    /** The server's receivers of client messages; each runs on the server thread for the sending player. */
    public static void registerC2SPackets() {
        // These receivers take the message and the Fabric context directly, so any threading is
        // left to each handle.
        ServerPlayNetworking.registerGlobalReceiver(ClientMessageAmmoStorageClick.TYPE, ClientMessageAmmoStorageClick::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessageAmmoStorageInteract.TYPE, ClientMessageAmmoStorageInteract::handle);
        // This message's handle takes only the player, so the receiver wraps it and queues the
        // call on the server with execute.
        ServerPlayNetworking.registerGlobalReceiver(ClientMessageInstallVirtualAttachment.TYPE, (message, context) -> context.server().execute(() -> message.handle(context.player())));
        ServerPlayNetworking.registerGlobalReceiver(ClientMessageSetAttachmentVariant.TYPE, ClientMessageSetAttachmentVariant::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessageSetSlotAdapter.TYPE, ClientMessageSetSlotAdapter::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerShoot.TYPE, ClientMessagePlayerShoot::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerReloadGun.TYPE, ClientMessagePlayerReloadGun::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerFireSelect.TYPE, ClientMessagePlayerFireSelect::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerUnloadGun.TYPE, ClientMessagePlayerUnloadGun::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerDrawGun.TYPE, ClientMessagePlayerDrawGun::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerMelee.TYPE, ClientMessagePlayerMelee::handle);
        ServerPlayNetworking.registerGlobalReceiver(ClientMessagePlayerAim.TYPE, ClientMessagePlayerAim::handle);
    }

    /** The client's receivers of server messages. */
    @Environment(EnvType.CLIENT)
    public static void registerS2CPackets() {
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageAmmoStorageContents.TYPE, ServerMessageAmmoStorageContents::handle);
        // Like the client-bound messages above, these are method references to each message's own
        // handle with the message and context.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageRefreshRefitScreen.TYPE, ServerMessageRefreshRefitScreen::handle);
        // The pack data is installed only while the connection it came on is still the current one.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageSyncGunPackPart.TYPE, (message, context) -> message.handle(context.client().getConnection().getConnection()));
        // Unwraps the extended message and handles the inner part exactly as a plain part.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageSyncGunPackPart.Extended.TYPE, (message, context) -> message.payload().handle(context.client().getConnection().getConnection()));
        // The chained getConnection calls go from the client's packet listener to its network
        // Connection, which handle receives.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageSyncGunPack.TYPE, (message, context) -> message.handle(context.client().getConnection().getConnection()));
        ClientPlayNetworking.registerGlobalReceiver(ServerMessagePackWarnings.TYPE, ServerMessagePackWarnings::handle);
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageGunUnload.TYPE, ServerMessageGunUnload::handle);
        // Plain hits go through the method reference, while incendiary hits at the next line call
        // the same static handle directly.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageBulletHitBlock.TYPE, ServerMessageBulletHitBlock::handle);
        // Passes the unwrapped hit, the context and true as the last argument; this is the only
        // receiver here that calls handle with that flag.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageBulletHitBlock.Incendiary.TYPE, (message, context) -> ServerMessageBulletHitBlock.handle(message.hit(), context, true));
        // Like the next line, queues the work on the client thread with execute and hands handle
        // only the context's player.
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageGunActionPost.TYPE, (message, context) -> context.client().execute(() -> message.handle(context.player())));
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageGunHurt.TYPE, (message, context) -> context.client().execute(() -> message.handle(context.player())));
    }

    /**
     * The message must be one of the types registered with playS2C above, since only those may be
     * sent from server to client.
     */
    public static void sendToClientPlayer(CustomPacketPayload message, ServerPlayer player) {
        ServerPlayNetworking.send(player, message);
    }
}
