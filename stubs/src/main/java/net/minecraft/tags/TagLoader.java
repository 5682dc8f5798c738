// Stand-in for Minecraft's tag loading: a tag's entries are read from the data packs on the class
// path (data/<namespace>/tags/<registry>/<path>.json, every copy merged, "#" entries expanded).
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> CACHE = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    /** The ids in a tag; an undefined tag is empty. */
    public static Set<Identifier> entries(TagKey<?> tag) {
        Set<Identifier> cached = CACHE.get(tag);
        if (cached != null) {
            return cached;
        }
        Set<Identifier> entries = Collections.unmodifiableSet(load(tag, new HashSet<>()));
        CACHE.put(tag, entries);
        return entries;
    }

    /**
     * Unlike Minecraft, a "#" reference to an undefined tag adds nothing here, and a cycle stops
     * quietly with an empty set, where Minecraft reports both as errors.
     */
    private static Set<Identifier> load(TagKey<?> tag, Set<Identifier> visiting) {
        Set<Identifier> result = new HashSet<>();
        if (!visiting.add(tag.location())) {
            return result;
        }
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().identifier().getPath() + "/"
                + tag.location().getPath() + ".json";
        try {
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        result.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        // The "required" flag of an object entry is ignored, so an optional id is
                        // always added, where Minecraft skips a missing optional entry.
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.startsWith("#")) {
                            result.addAll(load(TagKey.create(tag.registry(), Identifier.parse(id.substring(1))), visiting));
                        } else {
                            // Ids are not checked against the registry here, unlike Minecraft's
                            // loader.
                            result.add(Identifier.parse(id));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        return result;
    }
}
