package com.tacz.guns.client.resource;

import com.tacz.guns.client.resource.index.ClientBlockIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

/**
 * The client's indexes, rebuilt from the synced gun pack data after each sync. The revision counts
 * every rebuild and clear, so views built from the indexes know when they are stale.
 */
@Environment(EnvType.CLIENT)
public final class ClientIndexManager {
    private static volatile Map<Identifier, ClientGunIndex> gunIndex = Map.of();
    private static volatile Map<Identifier, ClientBlockIndex> blockIndex = Map.of();
    private static volatile long revision;
    /** The gun displays baked from the client's resources, by display id. */
    private static final Map<Identifier, GunDisplayInstance> GUN_DISPLAYS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The attachments' client indexes, by attachment id, made as their displays are loaded. */
    private static final Map<Identifier, ClientAttachmentIndex> ATTACHMENT_INDEXES = new java.util.concurrent.ConcurrentHashMap<>();

    private ClientIndexManager() {
    }

    public static void reload() {
        Map<Identifier, ClientGunIndex> guns = new LinkedHashMap<>();
        CommonNetworkCache.INSTANCE.getAssets().getAllGunIndex().forEach((id, index) -> guns.put(id, ClientGunIndex.getInstance(index)));
        gunIndex = Collections.unmodifiableMap(guns);
        Map<Identifier, ClientBlockIndex> blocks = new LinkedHashMap<>();
        CommonNetworkCache.INSTANCE.getAssets().getAllBlockIndex().forEach((id, index) -> blocks.put(id, ClientBlockIndex.getInstance(index)));
        blockIndex = Collections.unmodifiableMap(blocks);
        revision++;
    }

    public static void clear() {
        gunIndex = Map.of();
        blockIndex = Map.of();
        revision++;
    }

    /** Replaces the gun displays with those baked on a client resource reload. */
    static void setGunDisplays(Map<Identifier, GunDisplayInstance> displays) {
        GUN_DISPLAYS.clear();
        GUN_DISPLAYS.putAll(displays);
    }

    public static long resourceRevision() {
        return revision;
    }

    @org.jetbrains.annotations.Nullable
    public static GunDisplayInstance getGunDisplay(Identifier displayId) {
        return GUN_DISPLAYS.get(displayId);
    }

    @org.jetbrains.annotations.Nullable
    public static ClientAttachmentIndex getAttachmentIndex(Identifier attachmentId) {
        return ATTACHMENT_INDEXES.get(attachmentId);
    }

    public static Map<Identifier, ClientGunIndex> getAllGunIndex() {
        return gunIndex;
    }

    public static Map<Identifier, ClientBlockIndex> getAllBlockIndex() {
        return blockIndex;
    }
}
