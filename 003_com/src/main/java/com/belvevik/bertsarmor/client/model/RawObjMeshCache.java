/*
 * Hands out parsed OBJ meshes by resource location, reading each file through the client resource
 * manager on its first get and keeping the outcome, including failure, until clear empties the
 * map. A missing or unparsable file is warned about once, then answered with null from the cache.
 * Both public methods lock the class, so get and clear never run over the map at the same time.
 */
package com.belvevik.bertsarmor.client.model;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

/** OBJ meshes by location, read from the client resources once until the next resource reload. */
public final class RawObjMeshCache {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Optional values let the map remember failed loads: computeIfAbsent does not store a null
     * result, so a missing mesh would otherwise be looked up again on every call.
     */
    private static final Map<Identifier, Optional<RawObjMesh>> MESHES = new HashMap<>();

    private RawObjMeshCache() {
    }

    /** The mesh, or null when the file is missing or unreadable (logged once). */
    public static synchronized RawObjMesh get(Identifier location) {
        // load runs inside computeIfAbsent while the class lock is held, so a slow read blocks
        // other gets until it returns.
        return MESHES.computeIfAbsent(location, RawObjMeshCache::load).orElse(null);
    }

    public static synchronized void clear() {
        MESHES.clear();
    }

    private static Optional<RawObjMesh> load(Identifier location) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
        if (resource.isEmpty()) {
            LOGGER.warn("Missing OBJ armor mesh {}", location);
            return Optional.empty();
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8))) {
            return Optional.of(RawObjMesh.read(reader));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot read OBJ armor mesh {}: {}", location, e.toString());
            return Optional.empty();
        }
    }
}
