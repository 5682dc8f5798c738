/*
 * Reads a JSON table packed with the mod classes once, when the class first initializes, into an
 * unmodifiable map from item id to its stats object. Each lookup takes the entry's value when the
 * key is present and otherwise the fallback the caller passes, so an empty or absent table changes
 * nothing. materialFor derives a new ArmorMaterial from the fallback, overriding only durability
 * and this slot's defense. A file that cannot be read or parsed fails class initialization.
 */
package com.belvevik.bertsarmor.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Per-item stats baked into the mod jar (data/bertsarmor/baked_armor_stats.json), read once when
 * the items are built: {"<item id>": {"armor_class": 3, "name": "...", "durability": 20,
 * "defense": 6}}. Every key is optional; what an entry leaves out keeps the value the item passes.
 */
public final class BakedArmorStats {
    /**
     * The leading slash makes getResourceAsStream look from the classpath root, not from this
     * class's package.
     */
    public static final String RESOURCE = "/data/bertsarmor/baked_armor_stats.json";
    /**
     * Built during static initialization, so read errors surface the first time any member is
     * used.
     */
    private static final Map<String, JsonObject> STATS = load();

    private BakedArmorStats() {
    }

    public static int armorClass(String itemId, int fallback) {
        JsonObject stats = STATS.get(itemId);
        return stats != null && stats.has("armor_class") ? stats.get("armor_class").getAsInt() : fallback;
    }

    public static Component displayName(String itemId, Component fallback) {
        JsonObject stats = STATS.get(itemId);
        return stats != null && stats.has("name") ? Component.literal(stats.get("name").getAsString()) : fallback;
    }

    public static ArmorMaterial materialFor(String itemId, ArmorType type, ArmorMaterial fallback) {
        JsonObject stats = STATS.get(itemId);
        // && binds tighter than ||: the fallback is returned as is when there is no entry or it
        // has neither key, so an entry holding only "name" keeps the fallback material.
        if (stats == null || !stats.has("durability") && !stats.has("defense")) {
            return fallback;
        }
        // Only this slot's defense is replaced; for example "defense": 8 on a chestplate over
        // FIELD_ARMOR gives helmet 2, chestplate 8, leggings 5, boots 2. Enchantment value,
        // toughness and knockback resistance are always the fallback's.
        Map<ArmorType, Integer> defense = new EnumMap<>(fallback.defense());
        if (stats.has("defense")) {
            defense.put(type, stats.get("defense").getAsInt());
        }
        int durability = stats.has("durability") ? stats.get("durability").getAsInt() : fallback.durability();
        return new ArmorMaterial(durability, defense, fallback.enchantmentValue(), fallback.toughness(), fallback.knockbackResistance());
    }

    private static Map<String, JsonObject> load() {
        Map<String, JsonObject> stats = new HashMap<>();
        try (InputStream in = BakedArmorStats.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        // A value that is not a JSON object makes getAsJsonObject throw, which
                        // also fails class initialization.
                        stats.put(entry.getKey(), entry.getValue().getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
        // The copy makes the table unmodifiable.
        return Map.copyOf(stats);
    }
}
