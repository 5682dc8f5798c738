package com.tacz.guns.resource.pojo.data.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A gun smith table recipe file (type tacz:gun_smith_table_crafting), as read from a gun pack's
 * recipe folder: the materials, each an ingredient and a count, and the result.
 */
public class TableRecipe {
    public static final String TYPE = "tacz:gun_smith_table_crafting";

    @SerializedName("materials")
    @Nullable
    private List<Material> materials;
    @SerializedName("result")
    @Nullable
    private Result result;

    public List<Material> getMaterials() {
        return materials == null ? List.of() : materials;
    }

    @Nullable
    public Result getResult() {
        return result;
    }

    public static class Material {
        @SerializedName("item")
        private JsonElement item;
        @SerializedName("count")
        private int count = 1;

        public JsonElement getItem() {
            return item;
        }

        public int getCount() {
            return count;
        }
    }

    /** A gun, ammo or attachment of the packs by id, or a custom item stack. */
    public static class Result {
        @SerializedName("type")
        private String type;
        @SerializedName("id")
        @Nullable
        private Identifier id;
        @SerializedName("count")
        private int count = 1;
        @SerializedName("item")
        @Nullable
        private JsonObject item;
        /** The workbench tab the recipe shows in; without one, its kind's tab. */
        @SerializedName("group")
        @Nullable
        private Identifier group;

        public String getType() {
            return type;
        }

        @Nullable
        public Identifier getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        @Nullable
        public JsonObject getItem() {
            return item;
        }

        @Nullable
        public Identifier getGroup() {
            return group;
        }
    }
}
