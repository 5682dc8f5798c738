/*
 * Keeps one TuningProfile per account in memory; it is loaded from the account's JSON file on
 * first use and written back by save. The file's base, types and guns objects store only edited
 * options, keyed by config path, and anything else falls back to the client config. current and
 * save are synchronized against each other over the shared cache.
 */
package com.tacz.guns.client.tuning;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The tuning profile of each account, saved as {@code config/tacz/view_tuning/<account>.json}.
 * An account with no file starts from the values of the client config.
 */
public final class TuningProfiles {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Reads each option's live client-config value; every loaded profile is seeded with it, so an
     * option with no edit follows the config.
     */
    private static final TuningValues CONFIG = ForgeConfigSpec.ConfigValue::get;
    private static final Map<UUID, TuningProfile> PROFILES = new HashMap<>();

    private TuningProfiles() {
    }

    /** The signed-in account. */
    public static UUID account() {
        return Minecraft.getInstance().getUser().getProfileId();
    }

    public static synchronized TuningProfile current() {
        // Loads each account at most once; later reads use the cached profile until save replaces
        // it.
        return PROFILES.computeIfAbsent(account(), TuningProfiles::load);
    }

    /** Writes the profile as the account's; false when the file can't be written, and then nothing changes. */
    public static synchronized boolean save(UUID account, TuningProfile profile) {
        JsonObject json = new JsonObject();
        json.add("base", values(profile.base()));
        json.add("types", rules(profile.types()));
        json.add("guns", rules(profile.guns()));
        // The file is written before the cache changes, so after an IOException the cache still
        // matches the file on disk.
        try {
            Path file = file(account);
            // Needed on the first save, when config/tacz/view_tuning may not exist yet.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return false;
        }
        // Caches a copy with its own rule drafts, so later setHud or inherit calls on the caller's
        // profile don't reach the cached one until it is saved again.
        PROFILES.put(account, profile.copy());
        return true;
    }

    /** The type of the gun, as its client index gives it; null for a gun with no index. */
    @Nullable
    public static String type(Identifier gunId) {
        return TimelessAPI.getClientGunIndex(gunId).map(index -> index.getType()).orElse(null);
    }

    /** The values for the held item: a gun's own rule, else the base. */
    public static TuningValues forStack(ItemStack stack) {
        TuningProfile profile = current();
        if (stack.getItem() instanceof IGun gun) {
            Identifier id = gun.getGunId(stack);
            // The gun rule's key is the full id text. A gun with no client index has a null type,
            // so only its gun override layers over the base.
            return profile.hud(type(id), id.toString());
        }
        return profile.base();
    }

    private static Path file(UUID account) {
        return FabricLoader.getInstance().getConfigDir().resolve("tacz").resolve("view_tuning").resolve(account + ".json");
    }

    /** The saved profile; a missing or unreadable file, or a value that is no longer valid, is read as no edit. */
    private static TuningProfile load(UUID account) {
        TuningProfile profile = new TuningProfile(CONFIG);
        Path file = file(account);
        if (!Files.isRegularFile(file)) {
            return profile;
        }
        try {
            JsonObject json = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            // Gson gives null for an empty file, which is read as no edit.
            if (json == null) {
                return profile;
            }
            read(json.getAsJsonObject("base"), profile.base());
            readRules(json.getAsJsonObject("types"), profile.types());
            readRules(json.getAsJsonObject("guns"), profile.guns());
        } catch (IOException | JsonParseException | ClassCastException | IllegalStateException e) {
            // Drops anything read before the failure, so a damaged file counts as wholly absent
            // rather than half applied.
            return new TuningProfile(CONFIG);
        }
        return profile;
    }

    private static JsonObject values(TuningValues.Draft draft) {
        // Because the draft is layered over NOTHING, only options with an edit read non-null, so
        // the file stores edits alone; a draft with one edit yields a one-entry object.
        TuningValues edits = TuningProfile.edits(draft);
        JsonObject json = new JsonObject();
        for (ForgeConfigSpec.ConfigValue<?> option : TuningProfile.options()) {
            Object value = edits.get(option);
            if (value != null) {
                json.addProperty(TuningShare.key(option), TuningShare.text(value));
            }
        }
        return json;
    }

    private static JsonObject rules(Map<String, TuningValues.Draft> rules) {
        JsonObject json = new JsonObject();
        rules.forEach((key, draft) -> json.add(key, values(draft)));
        return json;
    }

    private static void read(@Nullable JsonObject json, TuningValues.Draft into) {
        if (json == null) {
            return;
        }
        for (ForgeConfigSpec.ConfigValue<?> option : TuningProfile.options()) {
            JsonElement value = json.get(TuningShare.key(option));
            // An absent or non-primitive entry is skipped. TuningShare.read sets nothing for an
            // invalid or out-of-range text, so that option keeps inheriting.
            if (value != null && value.isJsonPrimitive()) {
                TuningShare.read(option, value.getAsString(), into);
            }
        }
    }

    private static void readRules(@Nullable JsonObject json, Map<String, TuningValues.Draft> into) {
        if (json != null) {
            json.entrySet().forEach(e -> {
                TuningValues.Draft rule = new TuningValues.Draft();
                // A rule entry that is not an object throws IllegalStateException here, which load
                // catches, discarding the whole file.
                read(e.getValue().getAsJsonObject(), rule);
                into.put(e.getKey(), rule);
            });
        }
    }
}
