/*
 * Holds the client's gun, block, attachment, variant and slot adapter indexes, plus the gun
 * displays. reload builds the gun and block maps in full and then swaps their volatile references.
 * The three refit option maps are cleared and refilled in place. Gun displays change only through
 * setGunDisplays from ClientAssetsManager. clear empties every index but leaves the gun displays,
 * since those come from client resources rather than from the sync.
 */
package com.tacz.guns.client.resource;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.client.resource.index.ClientBlockIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.resource.index.ClientSlotAdapterIndex;
import com.tacz.guns.client.resource.index.RefitOptionModel;
import com.tacz.guns.resource.network.CommonNetworkCache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

/**
 * The client's indexes, rebuilt from the synced gun pack data after each sync and after each client
 * resource reload (the attachment, variant and slot adapter indexes need their displays; an entry
 * whose display is missing or bad is logged and left out).
 */
@Environment(EnvType.CLIENT)
public final class ClientIndexManager {
    /**
     * Swapped whole by reload and clear, so getAllGunIndex and getAllBlockIndex return a finished
     * unmodifiable map.
     */
    private static volatile Map<Identifier, ClientGunIndex> gunIndex = Map.of();
    private static volatile Map<Identifier, ClientBlockIndex> blockIndex = Map.of();
    /** The gun displays baked from the client's resources, by display id. */
    private static final Map<Identifier, GunDisplayInstance> GUN_DISPLAYS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The attachments' client indexes, by attachment id. */
    private static final Map<Identifier, ClientAttachmentIndex> ATTACHMENT_INDEXES = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Filled in place by build, so a lookup made while reload runs may miss an id that is being
     * rebuilt.
     */
    private static final Map<Identifier, ClientAttachmentVariantIndex> VARIANT_INDEXES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<Identifier, ClientSlotAdapterIndex> SLOT_ADAPTER_INDEXES = new java.util.concurrent.ConcurrentHashMap<>();

    private ClientIndexManager() {
    }

    public static void reload() {
        Map<Identifier, ClientGunIndex> guns = new LinkedHashMap<>();
        // ClientGunIndex.getInstance runs for every synced gun before the finished map is
        // published.
        CommonNetworkCache.INSTANCE.getAssets().getAllGunIndex().forEach((id, index) -> guns.put(id, ClientGunIndex.getInstance(index)));
        gunIndex = Collections.unmodifiableMap(guns);
        Map<Identifier, ClientBlockIndex> blocks = new LinkedHashMap<>();
        CommonNetworkCache.INSTANCE.getAssets().getAllBlockIndex().forEach((id, index) -> blocks.put(id, ClientBlockIndex.getInstance(index)));
        blockIndex = Collections.unmodifiableMap(blocks);
        var assets = CommonNetworkCache.INSTANCE.getAssets();
        build(ATTACHMENT_INDEXES, assets.getAllAttachmentIndex(), ClientAttachmentIndex::new);
        build(VARIANT_INDEXES, assets.getAllAttachmentVariantIndex(), index -> new ClientAttachmentVariantIndex(index.getPojo()));
        build(SLOT_ADAPTER_INDEXES, assets.getAllSlotAdapterIndex(), index -> new ClientSlotAdapterIndex(index.getPojo()));
    }

    /**
     * Clears the target first, so ids that are no longer synced disappear. warmUp runs before put,
     * so only warmed indexes are stored, and a RuntimeException from the factory or from warmUp
     * logs a warning and leaves that id out.
     */
    private static <C, T extends RefitOptionModel> void build(Map<Identifier, T> target, Map<Identifier, C> common, Function<C, T> factory) {
        target.clear();
        common.forEach((id, index) -> {
            try {
                T built = factory.apply(index);
                built.warmUp();
                target.put(id, built);
            } catch (RuntimeException e) {
                GunMod.LOGGER.warn("No client index for {}: {}", id, e.getMessage());
            }
        });
    }

    /**
     * Gun displays are kept, because they are rebuilt only on a client resource reload.
     */
    public static void clear() {
        gunIndex = Map.of();
        blockIndex = Map.of();
        ATTACHMENT_INDEXES.clear();
        VARIANT_INDEXES.clear();
        SLOT_ADAPTER_INDEXES.clear();
    }

    /** Replaces the gun displays with those baked on a client resource reload. */
    static void setGunDisplays(Map<Identifier, GunDisplayInstance> displays) {
        // Between clear and putAll, getGunDisplay returns null for every id.
        GUN_DISPLAYS.clear();
        GUN_DISPLAYS.putAll(displays);
    }

    @org.jetbrains.annotations.Nullable
    public static GunDisplayInstance getGunDisplay(Identifier displayId) {
        return GUN_DISPLAYS.get(displayId);
    }

    @org.jetbrains.annotations.Nullable
    public static ClientAttachmentIndex getAttachmentIndex(Identifier attachmentId) {
        return ATTACHMENT_INDEXES.get(attachmentId);
    }

    @org.jetbrains.annotations.Nullable
    public static ClientAttachmentVariantIndex getAttachmentVariantIndex(Identifier variantId) {
        return VARIANT_INDEXES.get(variantId);
    }

    @org.jetbrains.annotations.Nullable
    public static ClientSlotAdapterIndex getSlotAdapterIndex(Identifier adapterId) {
        return SLOT_ADAPTER_INDEXES.get(adapterId);
    }

    public static Map<Identifier, ClientGunIndex> getAllGunIndex() {
        return gunIndex;
    }

    public static Map<Identifier, ClientBlockIndex> getAllBlockIndex() {
        return blockIndex;
    }
}
