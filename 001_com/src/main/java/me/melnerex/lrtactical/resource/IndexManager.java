/*
 * Reads one pack directory's JSON files during a resource reload and turns each into the given
 * data class with Gson, keeping both the parsed objects and their JSON text. prepare, the
 * background half of the reload, parses files into a map of ids to JSON trees; apply then converts
 * them and swaps in both maps at once. fromNetwork feeds received text through the same apply, so
 * a client's copy is built exactly as a server's is.
 */
package me.melnerex.lrtactical.resource;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import me.melnerex.lrtactical.EquipmentMod;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Reads every JSON file under one directory of the data packs, the gun packs in the game folder
 * among them (data/<namespace>/<directory>/<name>.json is <namespace>:<name>), into one class. The raw
 * JSON is kept too: it is what the server syncs to its players.
 */
public class IndexManager<T> extends SimplePreparableReloadListener<Map<Identifier, JsonElement>> {
    private static final Gson GSON = new Gson();
    private final Class<T> dataClass;
    private final String directory;
    /**
     * Both maps start empty and are replaced whole, never changed in place, so readers see either
     * the old or the new set.
     */
    private Map<Identifier, T> data = Map.of();
    private Map<Identifier, String> networkCache = Map.of();

    public IndexManager(Class<T> dataClass, String directory) {
        this.dataClass = dataClass;
        this.directory = directory;
    }

    @Override
    protected Map<Identifier, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, JsonElement> objects = new LinkedHashMap<>();
        String prefix = directory + "/";
        manager.listResources(directory, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            // Drops the directory prefix and the .json suffix: index/throwables/flash.json in
            // namespace pack is substring(17, 22), giving pack:flash.
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                objects.put(id, JsonParser.parseReader(reader));
            } catch (Exception e) {
                EquipmentMod.LOGGER.error("Failed to read {}", file, e);
            }
        });
        return objects;
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> objects, @Nullable ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> loaded = new LinkedHashMap<>();
        Map<Identifier, String> cache = new LinkedHashMap<>();
        objects.forEach((id, json) -> {
            // The text is cached before conversion, so a file Gson rejects is still synced even
            // though it is absent from data.
            cache.put(id, json.toString());
            try {
                loaded.put(id, GSON.fromJson(json, dataClass));
            } catch (RuntimeException e) {
                EquipmentMod.LOGGER.error("Failed to load {} {}: {}", directory, id, e.getMessage());
            }
        });
        data = Collections.unmodifiableMap(loaded);
        networkCache = Collections.unmodifiableMap(cache);
    }

    /** Loads the JSON text the server sent, as a reload would load the files. */
    public void fromNetwork(Map<Identifier, String> cache) {
        Map<Identifier, JsonElement> objects = new LinkedHashMap<>();
        cache.forEach((id, json) -> objects.put(id, JsonParser.parseString(json)));
        apply(objects, null, ProfilerFiller.EMPTY);
    }

    @Nullable
    public T getData(@Nullable Identifier id) {
        return id == null ? null : data.get(id);
    }

    public Map<Identifier, T> getAllData() {
        return data;
    }

    public Map<Identifier, String> getNetworkCache() {
        return networkCache;
    }

    public String getDirectory() {
        return directory;
    }
}
