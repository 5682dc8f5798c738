package cn.syvenia.tacz.compat.meshloader.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Polygon meshes ("geo" models) that can stand in for a gun's bedrock model: registered by their
 * geo path as packs are read (assets/<ns>/geo/<model>.json, a bedrock geometry file whose bones
 * hold a poly_mesh), looked up by the model id they belong to.
 */
public final class PolyMeshSupport {
    /** A triangle mesh: positions in model pixels, texture coordinates, three indices per triangle. */
    public record PolyMesh(List<Vector3f> positions, List<Vector2f> uvs, int[] indices) {
    }

    private static final Map<Identifier, PolyMesh> MESHES = new ConcurrentHashMap<>();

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

    /**
     * The poly meshes of a geometry file's bones as one mesh: each polygon is a list of
     * [position, normal, uv] indices, fanned into triangles. Null when no bone has one.
     */
    @Nullable
    public static PolyMesh read(JsonElement file) {
        List<Vector3f> positions = new ArrayList<>();
        List<Vector2f> uvs = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        for (JsonElement geometry : file.getAsJsonObject().getAsJsonArray("minecraft:geometry")) {
            JsonArray bones = geometry.getAsJsonObject().getAsJsonArray("bones");
            for (JsonElement bone : bones == null ? new JsonArray() : bones) {
                JsonObject mesh = bone.getAsJsonObject().getAsJsonObject("poly_mesh");
                if (mesh == null) continue;
                JsonArray meshPositions = mesh.getAsJsonArray("positions"), meshUvs = mesh.getAsJsonArray("uvs");
                for (JsonElement poly : mesh.getAsJsonArray("polys")) {
                    int first = positions.size();
                    for (JsonElement corner : poly.getAsJsonArray()) {
                        JsonArray p = meshPositions.get(corner.getAsJsonArray().get(0).getAsInt()).getAsJsonArray();
                        JsonArray uv = meshUvs.get(corner.getAsJsonArray().get(2).getAsInt()).getAsJsonArray();
                        positions.add(new Vector3f(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat()));
                        uvs.add(new Vector2f(uv.get(0).getAsFloat(), uv.get(1).getAsFloat()));
                    }
                    for (int i = first + 1; i + 1 < positions.size(); i++) indices.addAll(List.of(first, i, i + 1));
                }
            }
        }
        return indices.isEmpty() ? null : new PolyMesh(positions, uvs, indices.stream().mapToInt(Integer::intValue).toArray());
    }

    public static void clear() {
        MESHES.clear();
    }
}
