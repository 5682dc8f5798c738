package cn.syvenia.tacz.compat.meshloader.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Polygon meshes ("geo" models) that can stand in for a gun's bedrock model: registered by their
 * geo path as packs are read, looked up by the model id they belong to.
 */
public final class PolyMeshSupport {
    /** A triangle mesh: positions in model pixels, texture coordinates, three indices per triangle. */
    public record PolyMesh(List<Vector3f> positions, List<Vector2f> uvs, int[] indices) {
    }

    private static final Map<Identifier, PolyMesh> MESHES = new HashMap<>();

    private PolyMeshSupport() {
    }

    /** The geo path of a model id: the same namespace, under geo/. */
    public static Identifier toGeoPath(Identifier modelId) {
        return Identifier.fromNamespaceAndPath(modelId.getNamespace(), "geo/" + modelId.getPath());
    }

    public static boolean hasGeoModel(Identifier modelId) {
        return MESHES.containsKey(toGeoPath(modelId));
    }

    public static void register(Identifier geoPath, PolyMesh mesh) {
        MESHES.put(geoPath, mesh);
    }

    @Nullable
    public static PolyMesh get(Identifier geoPath) {
        return MESHES.get(geoPath);
    }

    public static void clear() {
        MESHES.clear();
    }
}
