/*
 * Keeps per-item movement speed penalty and durability burn multiplier overrides for the running
 * server. initializeForServer reads the JSON file from the Fabric config directory into a new map
 * and swaps it in with one assignment; clearServer swaps in an empty one. The getters look an item
 * up by its registry key string and fall back for each value on its own, so an entry may set one
 * value and leave the other at its default. A read or parse error is logged, and the entries read
 * before it are still kept.
 */
package com.belvevik.bertsarmor.config;

import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.peldevo.compat.LegacyArmorIds;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Per-server armor values from config/bertsarmor-server.json, read when a server starts and
 * dropped when it stops: {"items": {"bertsarmor:<id>": {"movement_speed_penalty": 0.05,
 * "durability_burn_multiplier": 1.0}}}. An item without an entry, or a missing file, gets the
 * defaults: a penalty of 0.02 per armor class and a multiplier of 1.
 */
public final class StandaloneArmorConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String FILE_NAME = "bertsarmor-server.json";
    private static final double DEFAULT_PENALTY_PER_CLASS = 0.02D;
    /**
     * Replaced as a whole and never changed in place; it starts empty, so the getters return
     * defaults before any server starts.
     */
    private static Map<String, Entry> entries = Map.of();

    private StandaloneArmorConfig() {
    }

    /**
     * Boxed Doubles so null can mark a value the file leaves out.
     */
    private record Entry(Double movementSpeedPenalty, Double durabilityBurnMultiplier) {
    }

    public static void initializeForServer(MinecraftServer server) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Map<String, Entry> loaded = new HashMap<>();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // getAsJsonObject returns null when there is no "items" key, leaving the map
                // empty.
                JsonObject items = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("items");
                if (items != null) {
                    for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                        JsonObject values = item.getValue().getAsJsonObject();
                        // Keys go through LegacyArmorIds.migrate before storage, while lookups use
                        // the registry key string, such as bertsarmor:bw_vest, so only stored keys
                        // in that form ever match.
                        loaded.put(LegacyArmorIds.migrate(item.getKey()), new Entry(number(values, "movement_speed_penalty"),
                                number(values, "durability_burn_multiplier")));
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Cannot read {}, using the default armor values: {}", file, e.toString());
            }
        }
        // Assigned even after a caught error, so a half-read file applies the items before the
        // failure.
        entries = loaded;
    }

    public static void clearServer() {
        entries = Map.of();
    }

    public static double getMovementSpeedPenalty(ObjArmorItem item) {
        // String.valueOf turns the registry key into its namespace:path text, the same form the
        // file's keys use.
        Entry entry = entries.get(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        // The default grows with armor class: class 3 gives 3 × 0.02 = 0.06, class 0 gives no
        // penalty.
        return entry != null && entry.movementSpeedPenalty() != null
                ? entry.movementSpeedPenalty() : item.ballisticArmorClass() * DEFAULT_PENALTY_PER_CLASS;
    }

    public static double getDurabilityBurnMultiplier(ItemStack stack) {
        Item item = stack.getItem();
        Entry entry = entries.get(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        // Without an override the multiplier is 1.0.
        return entry != null && entry.durabilityBurnMultiplier() != null ? entry.durabilityBurnMultiplier() : 1.0D;
    }

    private static Double number(JsonObject values, String key) {
        // A value that is not a number makes getAsDouble throw, which initializeForServer catches
        // as a RuntimeException.
        return values.has(key) ? values.get(key).getAsDouble() : null;
    }
}
