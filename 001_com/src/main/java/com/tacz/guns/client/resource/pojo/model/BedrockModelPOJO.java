package com.tacz.guns.client.resource.pojo.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A bedrock geometry file: the legacy format (1.10.0, a "geometry.&lt;name&gt;" key) or the new
 * one (1.12.0 and later, a "minecraft:geometry" array). Read it with {@link #fromJson}.
 */
public class BedrockModelPOJO {
    private static final Gson GSON = new Gson();

    @SerializedName("format_version")
    private String formatVersion;
    @SerializedName("minecraft:geometry")
    private List<GeometryModel> geometryModelNew;
    private transient GeometryModel geometryModelLegacy;

    public static BedrockModelPOJO fromJson(JsonObject json) {
        BedrockModelPOJO pojo = GSON.fromJson(json, BedrockModelPOJO.class);
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getKey().startsWith("geometry.") && entry.getValue().isJsonObject()) {
                pojo.geometryModelLegacy = GSON.fromJson(entry.getValue(), GeometryModel.class);
                break;
            }
        }
        return pojo;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    @Nullable
    public GeometryModel getGeometryModelLegacy() {
        return geometryModelLegacy;
    }

    @Nullable
    public GeometryModel getGeometryModelNew() {
        return geometryModelNew == null || geometryModelNew.isEmpty() ? null : geometryModelNew.getFirst();
    }

    /** One geometry: its texture size (in either format's spelling) and bones. */
    public static class GeometryModel {
        private Description description;
        @SerializedName("texturewidth")
        private int legacyTextureWidth;
        @SerializedName("textureheight")
        private int legacyTextureHeight;
        private List<Bone> bones;

        public int textureWidth() {
            return description != null && description.textureWidth > 0 ? description.textureWidth
                    : Math.max(1, legacyTextureWidth);
        }

        public int textureHeight() {
            return description != null && description.textureHeight > 0 ? description.textureHeight
                    : Math.max(1, legacyTextureHeight);
        }

        public List<Bone> bones() {
            return bones == null ? List.of() : bones;
        }
    }

    public static class Description {
        @SerializedName("texture_width")
        private int textureWidth;
        @SerializedName("texture_height")
        private int textureHeight;
    }

    /** A bone: its name, parent, pivot and rotation (degrees) in model pixels, and its cubes. */
    public static class Bone {
        public String name;
        @Nullable
        public String parent;
        public float[] pivot;
        public float[] rotation;
        public boolean mirror;
        public List<Cube> cubes;
    }

    /** A box cube: low corner and size in model pixels, box UV origin. */
    public static class Cube {
        public float[] origin;
        public float[] size;
        public JsonElement uv;
        public float inflate;
        @Nullable
        public Boolean mirror;
    }
}
