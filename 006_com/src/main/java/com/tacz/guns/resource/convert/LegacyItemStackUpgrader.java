/*
 * Upgrades item stacks in legacy form (id, count, NBT) to the component-based form using the
 * game's data fixer, then checks the result against ItemStack.CODEC or DataComponentPatch.CODEC.
 * upgrade and upgradeComponents build a legacy CompoundTag with id, Count and tag and pass it to
 * upgradeTag. upgradeTag recursively upgrades embedded attachment stacks, runs the fixer from
 * SOURCE_DATA_VERSION to TARGET_DATA_VERSION, and returns both an NBT and a JSON form. The
 * registry-aware ops built in the constructor are shared by every validation call.
 */
package com.tacz.guns.resource.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.item.ItemStack;

public final class LegacyItemStackUpgrader {
    public static final int SOURCE_DATA_VERSION = 3465;
    public static final int TARGET_DATA_VERSION = 4790;
    private final RegistryOps<JsonElement> ops;

    public LegacyItemStackUpgrader(HolderLookup.Provider registries) {
        this.ops = registries.createSerializationContext((DynamicOps) JsonOps.INSTANCE);
    }

    public RegistryOps<JsonElement> ops() {
        return this.ops;
    }

    /**
     * Null or JSON null gives an empty compound. An object is turned into its JSON text and parsed
     * as SNBT, and a string is parsed as SNBT directly. Any other value, or a parse error, becomes
     * an IllegalArgumentException.
     */
    public static CompoundTag readNbt(JsonElement value) {
        try {
            if (value == null || value.isJsonNull())
                return new CompoundTag();
            if (!value.isJsonObject() && (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()))
                throw new IllegalArgumentException("NBT must be an object or an SNBT string");
            return TagParser.parseCompoundFully(value.isJsonObject() ? value.toString() : value.getAsString());
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Invalid item NBT: " + e.getMessage(), e);
        }
    }

    public JsonObject upgrade(JsonObject item) {
        return upgrade(item, null, "$");
    }

    public JsonObject upgrade(JsonObject item, PackConversionPlan report, String path) {
        // Any key other than item, count and nbt makes the call fail, so legacy fields are never
        // dropped silently.
        for (String key : item.keySet())
            if (!Set.of("item", "count", "nbt").contains(key))
                throw new IllegalArgumentException("Unsupported legacy item field: " + key);
        if (!item.has("item"))
            throw new IllegalArgumentException("Legacy item is missing item ID");
        CompoundTag legacy = new CompoundTag();
        legacy.putString("id", item.get("item").getAsString());
        legacy.putInt("Count", item.has("count") ? item.get("count").getAsInt() : 1);
        legacy.put("tag", readNbt(item.get("nbt")));
        return upgradeTag(legacy, 0, report, path).json();
    }

    public JsonObject upgradeComponents(String itemId, JsonElement nbt) {
        return upgradeComponents(itemId, nbt, null, "$");
    }

    public JsonObject upgradeComponents(String itemId, JsonElement nbt, PackConversionPlan report, String path) {
        CompoundTag legacy = new CompoundTag();
        legacy.putString("id", itemId);
        // Count is fixed at 1 because only the components of the upgraded stack are returned.
        legacy.putByte("Count", (byte) 1);
        legacy.put("tag", readNbt(nbt));
        JsonObject output = upgradeTag(legacy, 0, report, path).json();
        // A stack with no components yields an empty patch, which is still validated.
        JsonObject components = output.has("components") ? output.getAsJsonObject("components") : new JsonObject();
        ConversionValidation.validate(
                DataComponentPatch.CODEC, this.ops, components, report, path);
        return components;
    }

    private UpgradedStack upgradeTag(CompoundTag legacy, int depth, PackConversionPlan report, String path) {
        // The top-level stack is depth 0 and each embedded attachment adds 1, so depth 16 is still
        // accepted and 17 throws.
        if (depth > 16)
            throw new IllegalArgumentException("Embedded attachment nesting exceeds 16 levels");
        // An empty compound, such as an empty attachment slot, returns an empty stack without any
        // validation.
        if (legacy.isEmpty())
            return new UpgradedStack(legacy, new JsonObject());
        if (legacy.getString("id").isEmpty())
            throw new IllegalArgumentException("Embedded stack is missing id");
        // Parsed only so that a malformed id fails here; the result is discarded.
        Identifier.parse(legacy.getStringOr("id", ""));
        if (legacy.contains("components"))
            throw new IllegalArgumentException("Expected a 1.20.1 stack, found components");
        if (legacy.contains("ForgeCaps"))
            throw new IllegalArgumentException("Forge capability data requires a mod-specific adapter");

        // A missing Count means 1, while a Count that cannot be read as an int becomes 0 and then
        // fails the range check below.
        int count = legacy.contains("Count") ? legacy.getIntOr("Count", 0) : 1;
        // A nested air stack with count 0 is an empty slot and becomes empty; at depth 0 the same
        // input fails the range check instead.
        if (depth > 0 && legacy.getStringOr("id", "").equals("minecraft:air") && count == 0)
            return new UpgradedStack(new CompoundTag(), new JsonObject());
        if (count < 1 || count > 99)
            throw new IllegalArgumentException("Item count is outside the 26.1 codec range 1..99: " + count);

        // The changes below are made on this copy, so the original tag is still available for the
        // HideFlags lookup further down.
        CompoundTag input = legacy.copy();
        // Attachments stored inside the tag are stacks themselves and are upgraded first
        if (input.getCompound("tag").isPresent()) {
            CompoundTag tag = input.getCompoundOrEmpty("tag");
            for (AttachmentType type : AttachmentType.values()) {
                if (type == AttachmentType.NONE)
                    continue;
                // The key is "Attachment" followed by the enum constant's name, and the child's
                // report path ends in ".nbt." plus that key.
                String key = "Attachment" + type.name();
                if (tag.getCompound(key).isPresent())
                    tag.put(key, upgradeTag(tag.getCompoundOrEmpty(key), depth + 1, report, path + ".nbt." + key).nbt());
            }
        }
        // The fixer always sees Count 1; the real count, already checked to be 1..99, is written
        // back as "count" on both outputs afterwards.
        input.putByte("Count", (byte) 1);
        Dynamic<?> fixed = DataFixers.getDataFixer().update(
                References.ITEM_STACK, new Dynamic<>(NbtOps.INSTANCE, input), SOURCE_DATA_VERSION, TARGET_DATA_VERSION);
        if (!(fixed.getValue() instanceof CompoundTag result) || result.contains("tag"))
            throw new IllegalArgumentException("Item data fixer did not produce a component stack");
        result.putInt("count", count);
        // For ids starting with "tacz:" whose legacy tag holds an int HideFlags, the value is
        // copied into minecraft:custom_data, creating components and custom_data when they are
        // absent.
        if (legacy.getStringOr("id", "").startsWith("tacz:") && legacy.getCompoundOrEmpty("tag").getInt("HideFlags").isPresent()) {
            CompoundTag components = result.getCompoundOrEmpty("components");
            CompoundTag custom = components.getCompoundOrEmpty("minecraft:custom_data");
            custom.put("HideFlags", legacy.getCompoundOrEmpty("tag").get("HideFlags").copy());
            components.put("minecraft:custom_data", custom);
            result.put("components", components);
        }

        // The same input is fixed a second time in JSON form, so the JSON output does not depend
        // on converting the NBT result.
        JsonObject json = DataFixers.getDataFixer().update(References.ITEM_STACK,
                new Dynamic<>(JsonOps.INSTANCE, NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, input)),
                SOURCE_DATA_VERSION, TARGET_DATA_VERSION).getValue().getAsJsonObject();
        if (json.has("tag"))
            throw new IllegalArgumentException("Item data fixer did not produce a component stack");
        json.addProperty("count", count);
        // This also moves the HideFlags added to result into the JSON, since custom_data is copied
        // over from the NBT side as an SNBT string.
        preserveCustomDataTypes(result, json);
        ConversionValidation.validate(ItemStack.CODEC, this.ops, json, report, path);
        return new UpgradedStack(result, json);
    }

    // NBT-backed components are written as SNBT strings so their numeric types survive the JSON form
    private static void preserveCustomDataTypes(Tag nbt, JsonElement json) {
        // For example, for {components:{"minecraft:custom_data":{...}}} the walk recurses into
        // components, then replaces custom_data in the JSON with the compound's SNBT text. The
        // next recursion pairs a compound with a string and does nothing.
        if (nbt instanceof CompoundTag compound && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            for (String key : compound.keySet()) {
                Tag value = compound.get(key);
                if (value instanceof CompoundTag && Set.of("minecraft:custom_data", "minecraft:entity_data",
                        "minecraft:block_entity_data", "minecraft:bucket_entity_data").contains(key))
                    object.addProperty(key, value.toString());
                else if (key.equals("components") && !object.has(key))
                    object.add(key, new JsonObject());
                if (object.has(key))
                    preserveCustomDataTypes(value, object.get(key));
            }
        } else if (nbt instanceof ListTag list && json.isJsonArray()) {
            // Lists are walked pairwise up to the shorter of the two lengths.
            for (int i = 0; i < Math.min(list.size(), json.getAsJsonArray().size()); i++)
                preserveCustomDataTypes(list.get(i), json.getAsJsonArray().get(i));
        }
    }

    private record UpgradedStack(CompoundTag nbt, JsonObject json) {
    }
}
