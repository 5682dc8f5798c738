package com.tacz.guns.resource.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.Set;

import net.minecraft.class_1208;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3551;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_9326;

/**
 * Turns legacy item stacks with NBT into the component JSON form and checks the result against the
 * stack codec.
 */
public final class LegacyItemStackUpgrader {
    public static final int SOURCE_DATA_VERSION = 3465;
    public static final int TARGET_DATA_VERSION = 3955;
    private final class_6903<JsonElement> ops;

    public LegacyItemStackUpgrader(class_7225.class_7874 registries) {
        this.ops = registries.method_57093((DynamicOps) JsonOps.INSTANCE);
    }

    public class_6903<JsonElement> ops() {
        return this.ops;
    }

    /**
     * Null or JSON null gives an empty compound. An object is written out as text and parsed as
     * SNBT, so both accepted forms go the same way.
     */
    public static class_2487 readNbt(JsonElement value) {
        try {
            if (value == null || value.isJsonNull())
                return new class_2487();
            if (!value.isJsonObject() && (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()))
                throw new IllegalArgumentException("NBT must be an object or an SNBT string");
            return class_2522.method_10718(value.isJsonObject() ? value.toString() : value.getAsString());
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Invalid item NBT: " + e.getMessage(), e);
        }
    }

    public JsonObject upgrade(JsonObject item) {
        return upgrade(item, null, "$");
    }

    /**
     * Only item, count and nbt are allowed. Count defaults to 1.
     */
    public JsonObject upgrade(JsonObject item, PackConversionPlan report, String path) {
        for (String key : item.keySet())
            if (!Set.of("item", "count", "nbt").contains(key))
                throw new IllegalArgumentException("Unsupported legacy item field: " + key);
        if (!item.has("item"))
            throw new IllegalArgumentException("Legacy item is missing item ID");
        class_2487 legacy = new class_2487();
        legacy.method_10582("id", item.get("item").getAsString());
        legacy.method_10569("Count", item.has("count") ? item.get("count").getAsInt() : 1);
        legacy.method_10566("tag", readNbt(item.get("nbt")));
        return upgradeTag(legacy, 0, report, path).json();
    }

    public JsonObject upgradeComponents(String itemId, JsonElement nbt) {
        return upgradeComponents(itemId, nbt, null, "$");
    }

    /**
     * The stack is built with a count of 1 just to run the fixer. Only its components are
     * returned, or an empty object if there are none, and they are validated on their own.
     */
    public JsonObject upgradeComponents(String itemId, JsonElement nbt, PackConversionPlan report, String path) {
        class_2487 legacy = new class_2487();
        legacy.method_10582("id", itemId);
        legacy.method_10567("Count", (byte) 1);
        legacy.method_10566("tag", readNbt(nbt));
        JsonObject output = upgradeTag(legacy, 0, report, path).json();
        JsonObject components = output.has("components") ? output.getAsJsonObject("components") : new JsonObject();
        ConversionValidation.validate(
                class_9326.field_49589, this.ops, components, report, path);
        return components;
    }

    private UpgradedStack upgradeTag(class_2487 legacy, int depth, PackConversionPlan report, String path) {
        // Depth counts embedded attachments with the outer stack at 0, so depths 0 to 16 are
        // accepted.
        if (depth > 16)
            throw new IllegalArgumentException("Embedded attachment nesting exceeds 16 levels");
        if (legacy.method_33133())
            return new UpgradedStack(legacy, new JsonObject());
        if (!legacy.method_10573("id", 8))
            throw new IllegalArgumentException("Embedded stack is missing id");
        class_2960.method_60654(legacy.method_10558("id"));
        if (legacy.method_10545("components"))
            throw new IllegalArgumentException("Expected a 1.20.1 stack, found components");
        if (legacy.method_10545("ForgeCaps"))
            throw new IllegalArgumentException("Forge capability data requires a mod-specific adapter");

        int count = legacy.method_10545("Count") ? legacy.method_10550("Count") : 1;
        // An embedded air stack with count 0 becomes an empty stack instead of failing the count
        // check below. At the top level it still fails.
        if (depth > 0 && legacy.method_10558("id").equals("minecraft:air") && count == 0)
            return new UpgradedStack(new class_2487(), new JsonObject());
        // This checks the original count, before Count is overwritten below.
        if (count < 1 || count > 99)
            throw new IllegalArgumentException("Item count is outside the 1.21.1 codec range 1..99: " + count);

        class_2487 input = legacy.method_10553();
        // Attachments stored inside the tag are stacks themselves and are upgraded first
        if (input.method_10573("tag", 10)) {
            class_2487 tag = input.method_10562("tag");
            for (AttachmentType type : AttachmentType.values()) {
                if (type == AttachmentType.NONE)
                    continue;
                String key = "Attachment" + type.name();
                if (tag.method_10573(key, 10))
                    tag.method_10566(key, upgradeTag(tag.method_10562(key), depth + 1, report, path + ".nbt." + key).nbt());
            }
        }
        // The fixer sees a count of 1. The checked count is written back afterwards as "count", so
        // the output always carries it.
        input.method_10567("Count", (byte) 1);
        Dynamic<?> fixed = class_3551.method_15450().update(
                class_1208.field_5712, new Dynamic<>(class_2509.field_11560, input), 3465, 3955);
        // A remaining "tag" means the fixer left data outside the components.
        if (!(fixed.getValue() instanceof class_2487 result) || result.method_10545("tag"))
            throw new IllegalArgumentException("Item data fixer did not produce a component stack");
        result.method_10569("count", count);
        // For tacz: items, HideFlags is copied from the legacy tag into the result's
        // minecraft:custom_data.
        if (legacy.method_10558("id").startsWith("tacz:") && legacy.method_10562("tag").method_10573("HideFlags", 99)) {
            class_2487 components = result.method_10562("components");
            class_2487 custom = components.method_10562("minecraft:custom_data");
            custom.method_10566("HideFlags", legacy.method_10562("tag").method_10580("HideFlags").method_10707());
            components.method_10566("minecraft:custom_data", custom);
            result.method_10566("components", components);
        }

        // The JSON form comes from a second fixer run on the same input. Its count and NBT-backed
        // components are then taken from the checked count and the NBT result.
        JsonObject json = class_3551.method_15450().update(class_1208.field_5712,
                new Dynamic<>(JsonOps.INSTANCE, class_2509.field_11560.method_29146(JsonOps.INSTANCE, input)),
                3465, 3955).getValue().getAsJsonObject();
        if (json.has("tag"))
            throw new IllegalArgumentException("Item data fixer did not produce a component stack");
        json.addProperty("count", count);
        // This must run after the count is written and before validation, so the codec sees the
        // SNBT strings.
        preserveCustomDataTypes(result, json);
        ConversionValidation.validate(class_1799.field_24671, this.ops, json, report, path);
        return new UpgradedStack(result, json);
    }

    // NBT-backed components are written as SNBT strings so their numeric types survive the JSON form
    private static void preserveCustomDataTypes(class_2520 nbt, JsonElement json) {
        if (nbt instanceof class_2487 compound && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            for (String key : compound.method_10541()) {
                class_2520 value = compound.method_10580(key);
                // These components become SNBT text. For example, a byte 1 stays "1b" instead of
                // becoming the JSON number 1.
                if (value instanceof class_2487 && Set.of("minecraft:custom_data", "minecraft:entity_data",
                        "minecraft:block_entity_data", "minecraft:bucket_entity_data").contains(key))
                    object.addProperty(key, value.toString());
                else if (key.equals("components") && !object.has(key))
                    object.add(key, new JsonObject());
                if (object.has(key))
                    preserveCustomDataTypes(value, object.get(key));
            }
        } else if (nbt instanceof class_2499 list && json.isJsonArray()) {
            // Lists are walked only up to the shorter of the two lengths.
            for (int i = 0; i < Math.min(list.size(), json.getAsJsonArray().size()); i++)
                preserveCustomDataTypes(list.method_10534(i), json.getAsJsonArray().get(i));
        }
    }

    private record UpgradedStack(class_2487 nbt, JsonObject json) {
    }
}
