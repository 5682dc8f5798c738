package com.tacz.guns.resource.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tacz.guns.GunMod;
import com.tacz.guns.resource.network.DataType;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Reads every JSON file under one pack directory (for example data/<namespace>/index/guns/x.json
 * is x in that namespace) into objects of one class. The raw JSON of every file, also of files
 * that failed to parse, is kept as the network cache that the server syncs to clients; clients
 * read that cache through fromNetwork.
 */
public class CommonDataManager<T> extends SimplePreparableReloadListener<Map<Identifier, JsonElement>> {
    private final DataType type;
    private final Class<T> dataClass;
    private final Gson gson;
    private final String directory;
    private final String name;
    private Map<Identifier, T> dataMap = Map.of();
    protected Map<Identifier, String> networkCache = Map.of();

    public CommonDataManager(DataType type, Class<T> dataClass, Gson gson, String directory, String name) {
        this.type = type;
        this.dataClass = dataClass;
        this.gson = gson;
        this.directory = directory;
        this.name = name;
    }

    /** Runs this manager's whole reload over the manager on the calling thread. */
    public void reload(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }

    @Override
    protected Map<Identifier, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, JsonElement> objects = new LinkedHashMap<>();
        manager.listResourceStacks(directory, file -> file.getPath().endsWith(".json")).forEach((file, stack) -> {
            Identifier id = fileId(file, directory);
            if (id == null) {
                GunMod.LOGGER.warn("{}: invalid file name {}", name, file);
                return;
            }
            try {
                objects.put(id, read(id, stack));
            } catch (IOException | RuntimeException e) {
                GunMod.LOGGER.error("{}: failed to read {}", name, file, e);
            }
        });
        return objects;
    }

    /** The id of a file listed under the directory: <namespace>:<directory>/<name>.json is <namespace>:<name>, or null when not valid. */
    @Nullable
    public static Identifier fileId(Identifier file, String directory) {
        String path = file.getPath();
        return Identifier.tryParse(file.getNamespace() + ":" + path.substring(directory.length() + 1, path.length() - ".json".length()));
    }

    /** The JSON of one id; the top-most pack's file wins. */
    protected JsonElement read(Identifier id, List<Resource> stack) throws IOException {
        try (Reader reader = stack.getLast().openAsReader()) {
            return JsonParser.parseReader(reader);
        }
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> objects, @Nullable ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<Identifier, T> data = new LinkedHashMap<>();
        Map<Identifier, String> cache = new LinkedHashMap<>();
        objects.forEach((id, element) -> {
            cache.put(id, element.toString());
            try {
                T value = parseJson(element);
                if (value != null) {
                    data.put(id, value);
                }
            } catch (RuntimeException e) {
                GunMod.LOGGER.error("{}: failed to load {}: {}", name, id, e.getMessage());
            }
        });
        this.dataMap = Collections.unmodifiableMap(data);
        this.networkCache = Collections.unmodifiableMap(cache);
    }

    protected T parseJson(JsonElement element) {
        return getGson().fromJson(element, getDataClass());
    }

    /** Loads the JSON text the server sent, as a reload would load the files. */
    public void fromNetwork(Map<Identifier, String> cache) {
        Map<Identifier, JsonElement> objects = new LinkedHashMap<>();
        cache.forEach((id, json) -> {
            try {
                objects.put(id, JsonParser.parseString(json));
            } catch (RuntimeException e) {
                GunMod.LOGGER.error("{}: failed to read synced {}", name, id, e);
            }
        });
        apply(objects, null, ProfilerFiller.EMPTY);
    }

    @Nullable
    public T getData(Identifier id) {
        return dataMap.get(id);
    }

    public Map<Identifier, T> getAllData() {
        return dataMap;
    }

    public Map<Identifier, String> getNetworkCache() {
        return networkCache;
    }

    public DataType getType() {
        return type;
    }

    public Class<T> getDataClass() {
        return dataClass;
    }

    public Gson getGson() {
        return gson;
    }

    @Override
    public String getName() {
        return name;
    }
}
