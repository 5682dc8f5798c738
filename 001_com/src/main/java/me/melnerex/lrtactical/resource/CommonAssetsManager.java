package me.melnerex.lrtactical.resource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.melnerex.lrtactical.resource.index.ConsumableIndex;
import me.melnerex.lrtactical.resource.index.MeleeIndex;
import me.melnerex.lrtactical.resource.index.ThrowableIndex;

import net.minecraft.resources.Identifier;

/**
 * The throwable, melee and consumable data of the packs. The server's is loaded by its data reload
 * (the managers are its reload listeners); the client keeps apart what the server synced.
 */
public final class CommonAssetsManager {
    private static CommonAssetsManager instance;
    private static final CommonAssetsManager SYNCED = new CommonAssetsManager();

    private final IndexManager<ThrowableIndex> throwableIndex = new IndexManager<>(ThrowableIndex.class, "index/throwables");
    private final IndexManager<MeleeIndex> meleeIndex = new IndexManager<>(MeleeIndex.class, "index/melee");
    private final IndexManager<ConsumableIndex> consumableIndex = new IndexManager<>(ConsumableIndex.class, "index/consumables");

    private CommonAssetsManager() {
    }

    /** The server's data, made on first use. */
    public static synchronized CommonAssetsManager get() {
        if (instance == null) {
            instance = new CommonAssetsManager();
        }
        return instance;
    }

    /** What the server sent to this client. */
    public static CommonAssetsManager synced() {
        return SYNCED;
    }

    public IndexManager<ThrowableIndex> getThrowableIndexManager() {
        return throwableIndex;
    }

    public IndexManager<MeleeIndex> getMeleeIndexManager() {
        return meleeIndex;
    }

    public IndexManager<ConsumableIndex> getConsumableIndexManager() {
        return consumableIndex;
    }

    private List<IndexManager<?>> managers() {
        return List.of(throwableIndex, meleeIndex, consumableIndex);
    }

    /** The raw JSON of every loaded file, by directory: what the server syncs. */
    public Map<String, Map<Identifier, String>> getNetworkCache() {
        Map<String, Map<Identifier, String>> cache = new LinkedHashMap<>();
        managers().forEach(manager -> cache.put(manager.getDirectory(), manager.getNetworkCache()));
        return cache;
    }

    /** Loads what the server synced; a directory it did not send loads as empty. */
    public void fromNetwork(Map<String, Map<Identifier, String>> cache) {
        managers().forEach(manager -> manager.fromNetwork(cache.getOrDefault(manager.getDirectory(), Map.of())));
    }
}
