// Stand-in for Fabric Loader: the mods are read from every fabric.mod.json on the class path; entrypoints
// are created from their "entrypoints" lists. The host sets the side and may set the game dir and class loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private volatile EnvType environment = EnvType.CLIENT;
    private volatile Path gameDir;
    private ClassLoader classLoader;
    private Map<String, Mod> mods;
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    /** Host: the side this process runs as (CLIENT until set). */
    public void setEnvironmentType(EnvType type) {
        environment = type;
    }

    /** The set game dir, else the system property "fabric.gameDir", else "run" under the working directory. */
    public Path getGameDir() {
        Path dir = gameDir;
        return dir != null ? dir : Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath();
    }

    /** Host: sets the game dir (null returns to the default). */
    public void setGameDir(Path dir) {
        gameDir = dir == null ? null : dir.toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config dir " + dir, e);
        }
    }

    /** Host: the class loader whose fabric.mod.json files are read (the context loader until set); rereads them. */
    public synchronized void setClassLoader(ClassLoader loader) {
        classLoader = loader;
        mods = null;
        instances.clear();
    }

    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods().values());
    }

    /**
     * Creates the entrypoints listed under key, in class path order of the fabric.mod.json files and
     * list order within each. "a.B" is made with its no-arg constructor (once per class), "a.B::field"
     * is the value of that static field; {"value": ...} objects are read the same way.
     */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Mod mod : mods().values()) {
            JsonElement list = mod.entrypoints == null ? null : mod.entrypoints.get(key);
            if (list == null) continue;
            for (JsonElement entry : list.isJsonArray() ? list.getAsJsonArray().asList() : List.of(list)) {
                String value = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    result.add(type.cast(create(value)));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Cannot create entrypoint '" + key + "' of mod " + mod.id + ": " + value, e);
                }
            }
        }
        return result;
    }

    private Object create(String value) throws ReflectiveOperationException {
        int split = value.indexOf("::");
        ClassLoader loader = loader();
        if (split >= 0) {
            Field field = Class.forName(value.substring(0, split), true, loader).getDeclaredField(value.substring(split + 2));
            field.setAccessible(true);
            return field.get(null);
        }
        Object made = instances.get(value);
        if (made == null) {
            Constructor<?> constructor = Class.forName(value, true, loader).getDeclaredConstructor();
            constructor.setAccessible(true);
            made = constructor.newInstance();
            instances.put(value, made);
        }
        return made;
    }

    private ClassLoader loader() {
        if (classLoader != null) return classLoader;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : FabricLoader.class.getClassLoader();
    }

    private synchronized Map<String, Mod> mods() {
        if (mods != null) return mods;
        Map<String, Mod> read = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(loader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    if (!json.has("version")) throw new IllegalStateException("No version for mod " + id);
                    Version version = Version.parse(json.get("version").getAsString());
                    String name = json.has("name") ? json.get("name").getAsString() : id;
                    read.putIfAbsent(id, new Mod(id, version, name, json.getAsJsonObject("entrypoints")));
                } catch (VersionParsingException | RuntimeException e) {
                    throw new IllegalStateException("Invalid fabric.mod.json at " + url, e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json files", e);
        }
        // The game itself is a mod to the loader, at the version this build targets.
        try {
            read.putIfAbsent("minecraft", new Mod("minecraft", Version.parse("26.1.2"), "Minecraft", null));
        } catch (VersionParsingException e) {
            throw new IllegalStateException(e);
        }
        return mods = read;
    }

    private record Mod(String id, Version version, String name, JsonObject entrypoints) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return version;
        }
    }
}
