/*
 * Converts a 1.20.1 gun pack, given as a folder or zip, into a copy that also declares support for
 * the TARGET version by adding an OVERLAY directory of rewritten data files. convert reads
 * gunpack.meta.json and lets prepareMetadata decide whether to skip and how to amend the metadata.
 * It then passes every other file through targetPath and convertFile, which dispatches on the data
 * subdirectory to the recipe, loot, tag, advancement, predicate and item-modifier rewriters. Those
 * share one PackConversionPlan for conversions, warnings and errors, plus a sorted map of
 * generated bytes keyed by overlay path. Per-file failures travel as MigrationException carrying a
 * JSON path and a code, and writePack and finish then write the zip and a report.
 */
package com.tacz.guns.resource.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.crafting.GunSmithTableSerializer;
import com.tacz.guns.resource.GunPackOverlayResolver;
import com.tacz.guns.resource.GunPackVersions;
import com.tacz.guns.resource.PackMeta;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.loader.api.Version;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class UniversalPackConverter {
    /**
     * Parsed as a Version to test whether a range already covers the target, and written into the
     * new overlay entry and the widened dependency as the single-version range "[26.1.2]".
     */
    public static final String TARGET = "26.1.2";
    /**
     * Every generated file is keyed under this directory. A pack that already declares it, or that
     * ships any file below it, is skipped by prepareMetadata instead of being converted again.
     */
    public static final String OVERLAY = "compat_26_3";
    /**
     * Pretty printing with HTML escaping off, so characters such as '<', '>' and '=' in version
     * ranges and SNBT strings are written literally. It is used for the rewritten metadata, every
     * generated JSON file and the report.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Per-file read ceiling of 16 MiB, enforced by readLimited for metadata, scripts, renamed
     * files and JSON data.
     */
    private static final int MAX_JSON_BYTES = 16 * 1024 * 1024;
    /**
     * Legacy plural data folders mapped to their singular target names, consulted by targetPath;
     * for example data/ns/recipes/a.json becomes data/ns/recipe/a.json.
     */
    private static final Map<String, String> DIRECTORIES = Map.ofEntries(
            Map.entry("recipes", "recipe"), Map.entry("loot_tables", "loot_table"),
            Map.entry("advancements", "advancement"), Map.entry("predicates", "predicate"),
            Map.entry("item_modifiers", "item_modifier"), Map.entry("functions", "function"));
    /**
     * Applied only to the folder directly below data/<ns>/tags; for example
     * data/ns/tags/items/a.json becomes data/ns/tags/item/a.json.
     */
    private static final Map<String, String> TAG_DIRECTORIES = Map.of(
            "items", "item", "blocks", "block", "fluids", "fluid",
            "entity_types", "entity_type", "game_events", "game_event", "functions", "function");
    /**
     * One key per attachment type except NONE, each formed as "Attachment" plus the constant name.
     * upgradeCustomPredicate rewrites these keys inside NBT predicates instead of copying them
     * unchanged.
     */
    private static final Set<String> EMBEDDED_ATTACHMENTS = Arrays.stream(AttachmentType.values())
            .filter(type -> type != AttachmentType.NONE).map(type -> "Attachment" + type.name())
            .collect(Collectors.toUnmodifiableSet());
    /**
     * Top-level legacy item NBT keys that map to vanilla data rather than custom data. Finding one
     * in a set_nbt tag or an NBT predicate fails the file instead of silently moving it into
     * minecraft:custom_data.
     */
    private static final Set<String> VANILLA_NBT = Set.of("Damage", "RepairCost", "Unbreakable", "HideFlags",
            "display", "Enchantments", "StoredEnchantments", "AttributeModifiers", "CustomModelData",
            "CanDestroy", "CanPlaceOn", "BlockEntityTag", "BlockStateTag", "EntityTag", "Potion",
            "CustomPotionEffects", "CustomPotionColor", "SkullOwner", "Fireworks", "Explosion", "Trim",
            "Charged", "ChargedProjectiles", "Items", "map", "LodestonePos", "LodestoneDimension",
            "LodestoneTracked", "pages", "filtered_pages", "author", "title", "resolved", "generation",
            "Decorations", "DebugProperty", "instrument", "Recipes", "ForgeCaps", "BucketVariantTag");
    /**
     * These types, together with any type prefixed minecraft:crafting_special_, take the vanilla
     * branch of convertRecipe. Any other type except the TACZ gun smith recipe fails with
     * RECIPE_ADAPTER.
     */
    private static final Set<String> VANILLA_RECIPES = Set.of(
            "minecraft:crafting_shaped", "minecraft:crafting_shapeless", "minecraft:smelting",
            "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking",
            "minecraft:stonecutting", "minecraft:smithing_transform", "minecraft:smithing_trim");
    /**
     * Upgrades item stacks and NBT into target component JSON, and also supplies the dynamic ops
     * passed to every codec validation.
     */
    private final LegacyItemStackUpgrader items;
    /**
     * Holds the installed version of each dependency id, checked in prepareMetadata for every
     * dependency other than minecraft. Map.copyOf makes an immutable copy and rejects null keys or
     * values.
     */
    private final Map<String, String> installedVersions;
    /**
     * Tag mapping rules looked up by rule(); their source is recorded in the report.
     */
    private final PackConversionRules rules;

    /**
     * Uses the default tag mapping rules.
     */
    public UniversalPackConverter(HolderLookup.Provider registries, Map<String, String> installedVersions) {
        this(registries, installedVersions, PackConversionRules.defaults());
    }

    public UniversalPackConverter(HolderLookup.Provider registries, Map<String, String> installedVersions,
            PackConversionRules rules) {
        // Built from the registry lookup so item ids and components can be resolved and validated
        // against the running game's registries.
        items = new LegacyItemStackUpgrader(registries);
        this.installedVersions = Map.copyOf(installedVersions);
        this.rules = rules;
    }

    /**
     * packPath is null whenever no pack was written: a dry run, a skip, any recorded error, or an
     * existing output.
     */
    public record Result(PackConversionPlan report, Path reportPath, Path packPath) {
    }

    /**
     * Runs the whole conversion and always ends in finish, so a report is written even for a dry
     * run (write false) or a failed pack. The zip itself is written only when write is true and
     * the plan holds no errors.
     */
    public Result convert(Path source, Path output, boolean write) throws IOException {
        // toRealPath requires the source to exist; its IOException is thrown before the try block,
        // so a missing source produces no report.
        Path sourcePath = source.toRealPath();
        // Checked twice: here on the normalised output path before anything is created, and again
        // after createDirectories with toRealPath, which resolves symbolic links that could still
        // place the output inside a source folder.
        if (Files.isDirectory(sourcePath) && output.toAbsolutePath().normalize().startsWith(sourcePath)) {
            throw new IOException("Conversion output must be outside the source gun pack");
        }
        PackConversionPlan plan = new PackConversionPlan(source.getFileName().toString());
        plan.rulesSource = rules.source();
        Map<String, byte[]> converted = new TreeMap<>();
        long convertedBytes = 0;
        // Strips a trailing .zip in any letter case; for example "Pack.ZIP" gives "Pack", so the
        // report becomes "Pack-universal.report.json" and the zip "Pack-universal.zip".
        String name = source.getFileName().toString().replaceFirst("(?i)\\.zip$", "");
        // The directory must exist before output.toRealPath can be called in the second
        // containment check.
        Files.createDirectories(output);
        if (Files.isDirectory(sourcePath) && output.toRealPath().startsWith(sourcePath)) {
            throw new IOException("Conversion output resolves inside the source gun pack");
        }
        Path reportPath = output.resolve(name + "-universal.report.json");
        Path packPath = output.resolve(name + "-universal.zip");
        // Any exception inside this block, including a missing or non-object metadata file or a
        // failure while writing the zip, is caught below and recorded as a PACK_INPUT error.
        try (GunPackInput input = new GunPackInput(source)) {
            plan.baseFiles = input.files.size();
            JsonObject meta = readObject(required(input, "gunpack.meta.json"));
            // Mutates meta in place and returns the directory names of overlays the pack already
            // declares, so their files are left out of conversion.
            Set<String> sourceOverlays = prepareMetadata(meta, input, plan);
            if (plan.isSkipped()) return finish(plan, reportPath, null);
            // An existing zip is reported instead of overwritten; a dry run ignores it.
            if (write && Files.exists(packPath)) {
                plan.error("", "$", "OUTPUT_EXISTS", "Output already exists: " + packPath.getFileName());
                return finish(plan, reportPath, null);
            }
            // Metadata errors stop all per-file work. Files under an already declared overlay are
            // recognised by their first path segment; for example "old/data/x.json" is skipped
            // when "old" is declared.
            if (!plan.hasErrors()) for (Map.Entry<String, GunPackInput.Opener> entry : input.files.entrySet()) {
                String file = entry.getKey();
                if (file.equals("gunpack.meta.json")) continue;
                if (sourceOverlays.contains(file.split("/", 2)[0])) continue;
                if (file.startsWith(OVERLAY + "/")) {
                    plan.error(file, "$", "OVERLAY_CONFLICT", "Target overlay directory already exists");
                    continue;
                }
                try {
                    plan.beginFile(file);
                    // Detects a pack that ships both the legacy and the target path, such as
                    // data/ns/recipes/a.json beside data/ns/recipe/a.json, which would otherwise
                    // leave two sources for one resource.
                    String target = targetPath(file);
                    if (!target.equals(file) && input.files.containsKey(target)) {
                        throw fail("$", "OUTPUT_COLLISION", "Both old and new resource paths exist: " + target);
                    }
                    convertFile(file, entry.getValue(), converted, plan);
                    // Only this file's generated bytes are added to the running total; a file that
                    // generates nothing adds zero. Passing 128 MiB records an error and stops
                    // processing every remaining file.
                    byte[] addition = converted.get(OVERLAY + "/" + target);
                    if (addition != null && (convertedBytes += addition.length) > 128L * 1024 * 1024) {
                        plan.error(file, "$", "OVERLAY_SIZE", "Generated overlay exceeds 128 MiB");
                        break;
                    }
                    // Reached only when the recipe converted without an exception, so placeholder
                    // recipes are not counted here.
                    if (isLegacyRecipe(file)) plan.convertedRecipes++;
                } catch (MigrationException exception) {
                    // A legacy recipe that cannot be converted is disabled through a placeholder
                    // and recorded as skipped rather than as an error, so the pack can still be
                    // written. Path collisions stay errors so the pack is not written.
                    if (isLegacyRecipe(file) && !exception.code.equals("OUTPUT_COLLISION"))
                        skipRecipe(converted, plan, file, exception.path, exception.code, exception.getMessage());
                    else plan.error(file, exception.path, exception.code, exception.getMessage());
                } catch (Exception exception) {
                    // Other failures such as malformed JSON, wrong element types or invalid
                    // identifiers become INVALID_DATA, split the same way between recipes and
                    // other files.
                    if (isLegacyRecipe(file))
                        skipRecipe(converted, plan, file, "$", "INVALID_DATA", message(exception));
                    else plan.error(file, "$", "INVALID_DATA", message(exception));
                }
            }
            // Nothing was generated: drop the overlay entry added by prepareMetadata
            if (converted.isEmpty() && !plan.hasErrors()) {
                // The removed entry is the last one because prepareMetadata appends the OVERLAY
                // entry after any existing entries.
                JsonArray entries = meta.getAsJsonObject("overlays").getAsJsonArray("entries");
                entries.remove(entries.size() - 1);
                if (entries.isEmpty()) meta.remove("overlays");
            }
            plan.overlayFiles = converted.size();
            plan.generatedFiles.addAll(converted.keySet());
            // Codec validations report through the plan, so no errors means every validated file
            // passed.
            plan.targetFormatValidated = !plan.hasErrors();
            // Warnings do not block writing; only errors do.
            if (write && !plan.hasErrors()) {
                writePack(input, meta, converted, packPath);
                plan.output = packPath.getFileName().toString();
                return finish(plan, reportPath, packPath);
            }
        } catch (Exception exception) {
            // Reached also when writePack fails, so a partially processed pack is reported as
            // unvalidated and no pack path is returned.
            plan.targetFormatValidated = false;
            plan.error("gunpack.meta.json", "$", "PACK_INPUT", message(exception));
        }
        return finish(plan, reportPath, null);
    }

    /**
     * Validates the metadata and decides whether the pack is skipped, checks source overlays and
     * dependencies, then widens the minecraft range and appends the OVERLAY entry. Errors are only
     * recorded, and the metadata is still amended; convert checks hasErrors afterwards.
     */
    private Set<String> prepareMetadata(JsonObject meta, GunPackInput input, PackConversionPlan plan) throws Exception {
        // A present but non-primitive namespace makes getAsString throw, which convert records as
        // PACK_INPUT.
        if (!meta.has("namespace") || meta.get("namespace").getAsString().isBlank()) {
            throw new IllegalArgumentException("Missing gun pack name in namespace metadata");
        }
        Set<String> existingOverlays = new HashSet<>();
        if (meta.has("overlays")) {
            // Every declared overlay directory is collected regardless of its version range, so
            // convert leaves all of their files out.
            PackMeta parsed = GSON.fromJson(meta, PackMeta.class);
            GunPackOverlayResolver.resolve(parsed, Version.parse("1.20.1"));
            boolean targetExists = false;
            for (PackMeta.OverlayEntry entry : parsed.getOverlays().entries()) {
                existingOverlays.add(entry.directory());
                // An overlay named compat_26_3, or any overlay whose minecraft range matches TARGET,
                // means the pack is treated as already converted.
                if (entry.directory().equals(OVERLAY)
                        || GunPackVersions.matches(entry.minecraft(), Version.parse(TARGET))) targetExists = true;
            }
            if (targetExists) {
                plan.skip("gunpack.meta.json", "$.overlays", "EXISTING_OVERLAY",
                        "Pack already has a Minecraft 26.3 compatibility overlay; skipped conversion");
                return existingOverlays;
            }
        }
        // A leftover OVERLAY directory that the metadata does not declare also counts as already
        // converted.
        if (input.files.keySet().stream().anyMatch(file -> file.startsWith(OVERLAY + "/"))) {
            plan.skip("gunpack.meta.json", "$.overlays", "EXISTING_OVERLAY",
                    "Minecraft 26.3 compatibility overlay directory already exists; skipped conversion");
            return existingOverlays;
        }
        // An invalid namespace is only a warning because it is kept as the pack's name, not used
        // as a resource namespace.
        if (!Identifier.isValidNamespace(meta.get("namespace").getAsString())) {
            plan.warn("gunpack.meta.json", "$.namespace", "PACK_NAME_LABEL",
                    "Preserved legacy pack name; resource namespaces are validated independently");
        }
        // A non-empty result of resolving the overlays for 1.20.1 means the source still depends
        // on overlay content on 1.20.1, which this converter refuses with SOURCE_OVERLAY.
        if (meta.has("overlays")) {
            PackMeta parsed = GSON.fromJson(meta, PackMeta.class);
            if (!GunPackOverlayResolver.resolve(parsed, Version.parse("1.20.1")).isEmpty())
                plan.error("gunpack.meta.json", "$.overlays", "SOURCE_OVERLAY", "Flatten 1.20.1 overlays before converting this pack");
        }
        // A missing dependencies object is replaced by an empty one, and it is added back below,
        // so the written metadata always has a dependencies key.
        JsonObject dependencies = meta.has("dependencies") ? meta.getAsJsonObject("dependencies") : new JsonObject();
        for (Map.Entry<String, JsonElement> dependency : dependencies.entrySet()) {
            // The source must declare 1.20.1; the minecraft entry is skipped in the
            // installed-version check because it is widened separately below.
            if (dependency.getKey().equals("minecraft")) {
                if (!GunPackVersions.matches(dependency.getValue().getAsString(), Version.parse("1.20.1")))
                    plan.error("gunpack.meta.json", "$.dependencies.minecraft", "SOURCE_VERSION",
                            "Pack does not declare support for 1.20.1");
                continue;
            }
            // A dependency with no installed version counts as unavailable; otherwise its declared
            // range must match the installed version.
            String installed = installedVersions.get(dependency.getKey());
            if (installed == null || !GunPackVersions.matches(dependency.getValue().getAsString(), Version.parse(installed)))
                plan.error("gunpack.meta.json", "$.dependencies." + dependency.getKey(), "DEPENDENCY",
                        "Dependency is unavailable or incompatible on 26.3");
        }
        // This widens the minecraft range so the pack also loads on the target. "1.20.1" and
        // "=1.20.1" are first normalised to "[1.20.1]", giving "[1.20.1],[26.1.2]". "[1.20,1.21)"
        // becomes "[1.20,1.21),[26.1.2]". A form without a leading bracket, such as ">=1.20", cannot
        // be unioned this way and is reported as an error. A range that already matches the target
        // is left unchanged.
        if (dependencies.has("minecraft")) {
            // Trimmed so surrounding spaces do not hide the leading bracket that the union test
            // below relies on.
            String value = dependencies.get("minecraft").getAsString().trim();
            if (!GunPackVersions.matches(value, Version.parse(TARGET))) {
                if (value.equals("1.20.1") || value.equals("=1.20.1")) value = "[1.20.1]";
                if (!value.startsWith("[") && !value.startsWith("("))
                    plan.error("gunpack.meta.json", "$.dependencies.minecraft", "VERSION_UNION",
                            "Cannot extend range without changing its existing meaning: " + value);
                else dependencies.addProperty("minecraft", value + ",[" + TARGET + "]");
            }
        }
        meta.add("dependencies", dependencies);
        // The appended entry is {"directory":"compat_26_3","minecraft":"[26.1.2]"} and goes after
        // any existing entries, which convert relies on when it removes the entry again because
        // nothing was generated.
        JsonObject overlays = meta.has("overlays") ? meta.getAsJsonObject("overlays") : new JsonObject();
        JsonArray entries = overlays.has("entries") ? overlays.getAsJsonArray("entries") : new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("directory", OVERLAY);
        entry.addProperty("minecraft", "[" + TARGET + "]");
        entries.add(entry);
        overlays.add("entries", entries);
        meta.add("overlays", overlays);
        return existingOverlays;
    }

    /**
     * Writes into converted only when the file's path or content changed; for example an untouched
     * asset file produces nothing. Client asset JSON containing an "nbt" field anywhere fails,
     * because no adapter exists for it.
     */
    private void convertFile(String file, GunPackInput.Opener opener, Map<String, byte[]> converted, PackConversionPlan plan) throws IOException {
        String target = targetPath(file);
        // Non-JSON files are never rewritten. Scripts are scanned, and only files whose path
        // changes are copied into the overlay after a command-syntax scan.
        if (!file.endsWith(".json")) {
            if (file.endsWith(".lua") || file.endsWith(".js")) {
                String text = new String(readLimited(opener), StandardCharsets.UTF_8);
                // Matches method calls such as ".getTag(" or ":getOrCreateTag(", and identifiers
                // directly followed by a brace as in "minecraft:stick{", the legacy NBT-in-command
                // syntax.
                if (Pattern.compile("[.:](?:getTag|getOrCreateTag)\\s*\\(|[a-z0-9_.-]+:[a-z0-9_./-]+\\{")
                        .matcher(text).find())
                    throw fail("$", "SCRIPT_API", "Script uses old item NBT APIs or commands and requires manual migration");
                plan.warn(file, "$", "SCRIPT_PRESERVED", "Script copied unchanged; review cross-version API compatibility in game");
            }
            // For example data/ns/functions/x.mcfunction moves to data/ns/function/x.mcfunction.
            // Its text is checked first for id{...} syntax and for "tag: {" or "SelectedItem:{"
            // fragments.
            if (!target.equals(file)) {
                byte[] bytes = readLimited(opener);
                String text = new String(bytes, StandardCharsets.UTF_8);
                if (Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+\\{|\\b(tag|SelectedItem)\\s*:\\s*\\{").matcher(text).find())
                    throw fail("$", "COMMAND_SYNTAX", "Old item NBT command syntax requires manual migration");
                putGenerated(converted, target, bytes);
            }
            return;
        }
        // Splits into at most four parts: root, namespace, folder and remainder; for example
        // data/tacz/recipes/a/b.json gives the local path "recipes/a/b.json".
        String[] parts = file.split("/", 4);
        // Paths with fewer than four segments, such as root-level JSON or data/ns/x.json, are left
        // untouched.
        if (parts.length < 4) return;
        String local = parts[2] + "/" + parts[3];
        // Data JSON is converted only in the listed folders or under data/<ns>/data/blocks/; all
        // asset JSON continues to the NBT check below.
        if (!file.startsWith("data/") && !file.startsWith("assets/")) return;
        if (file.startsWith("data/") && !Set.of("recipes", "loot_tables", "tacz_loot_injectors", "tags", "advancements", "predicates", "item_modifiers").contains(parts[2])
                && !local.startsWith("data/blocks/")) return;
        JsonElement original;
        // The whole file is first read under the size limit, then parsed leniently, so only the
        // first JSON value is used.
        try (InputStream stream = opener.open();
             JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(readLimited(stream)), StandardCharsets.UTF_8))) {
            reader.setStrictness(Strictness.LENIENT);
            original = JsonParser.parseReader(reader);
            try {
                // A peek that throws on malformed trailing text is reported the same way as clean
                // trailing content.
                if (reader.peek() != JsonToken.END_DOCUMENT)
                    plan.warn(file, "$", "TRAILING_JSON_CONTENT", "Trailing source content preserved; only the first JSON value is used, as by the legacy loader");
            } catch (IOException ignored) {
                plan.warn(file, "$", "TRAILING_JSON_CONTENT", "Trailing source content preserved; only the first JSON value is used, as by the legacy loader");
            }
        }
        // The untouched original is kept for the final comparison, so unchanged files are not
        // copied into the overlay.
        JsonElement current = original.deepCopy();
        if (file.startsWith("data/")) {
            if (parts[2].equals("recipes")) convertRecipe(current.getAsJsonObject(), plan);
            else if (local.startsWith("data/blocks/")) convertTabs(current.getAsJsonObject(), plan);
            else if (parts[2].equals("loot_tables") || parts[2].equals("tacz_loot_injectors")) {
                // Order matters: item predicates are rewritten before convertLoot walks functions,
                // then the table is reshaped to the target schema and only then validated with the
                // loot table codec.
                convertOldPredicates(current, "$", plan); convertLoot(current, null, "$", plan); TargetLootSchema.table(current.getAsJsonObject());
                ConversionValidation.validate(LootTable.DIRECT_CODEC, items.ops(), current, plan, "$");
            } else if (parts[2].equals("tags")) {
                // Legacy item tags are rewritten; "tags/item/" cannot match "tags/items/", so only
                // a tag already in the target folder reaches the error branch.
                if (local.startsWith("tags/items/")) convertTagFile(current.getAsJsonObject(), plan);
                else if (local.startsWith("tags/item/")) throw fail("$", "SOURCE_FORMAT", "Found a target-format item tag in the base");
            } else if (parts[2].equals("advancements")) {
                JsonObject advancement = current.getAsJsonObject();
                // Advancement icons are legacy item stacks and are upgraded to target item stack
                // JSON.
                if (advancement.has("display") && advancement.getAsJsonObject("display").has("icon")) {
                    JsonObject display = advancement.getAsJsonObject("display");
                    display.add("icon", items.upgrade(display.getAsJsonObject("icon"), plan, "$.display.icon"));
                    plan.converted("$.display.icon", "upgrade_item_stack");
                }
                convertOldPredicates(current, "$", plan);
                TargetLootSchema.advancement(advancement);
                ConversionValidation.validate(Advancement.CODEC, items.ops(), current, plan, "$");
            } else if (parts[2].equals("predicates")) {
                convertOldPredicates(current, "$", plan);
                // The schema conversion may return a new element, so current is reassigned before
                // validation.
                current = TargetLootSchema.condition(current);
                ConversionValidation.validate(LootItemCondition.DIRECT_CODEC, items.ops(), current, plan, "$");
            } else if (parts[2].equals("item_modifiers")) {
                convertOldPredicates(current, "$", plan);
                // An item modifier file holds either one function object or an array of them. Both
                // are wrapped as {"functions": [...]} so convertLoot's function handling applies,
                // then the array is unwrapped again.
                JsonObject wrapper = new JsonObject();
                JsonArray functions = current.isJsonArray() ? current.getAsJsonArray() : new JsonArray();
                if (!current.isJsonArray()) functions.add(current);
                wrapper.add("functions", functions);
                convertLoot(wrapper, null, "$", plan);
                current = TargetLootSchema.modifiers(wrapper.getAsJsonArray("functions"));
                ConversionValidation.validate(LootItemFunctions.CODEC, items.ops(), current, plan, "$");
            }
            // Loader conditions can only sit on an object, so array results skip this step.
            if (current.isJsonObject()) {
                JsonObject object = current.getAsJsonObject();
                // Loot injector and block files are read by TaCZ's own loader, which cannot
                // evaluate conditions, so any condition key, Forge or Fabric, fails the file.
                if ((parts[2].equals("tacz_loot_injectors") || local.startsWith("data/blocks/"))
                        && (SOURCE_KEYS.stream().anyMatch(object::has) || object.has(FABRIC_KEY)))
                    throw fail("$", "LOADER_CONDITION", "TaCZ's loader cannot evaluate resource conditions for this file");
                convertConditions(object, "$", plan);
            }
            // Runs after every rewrite, so any remaining forge: key or forge: type, condition or
            // function value fails the file instead of being shipped unconverted.
            rejectUnconvertedForge(current, "$");
        } else if (containsField(current, "nbt"))
            throw fail("$", "CLIENT_ITEM_ADAPTER", "Client resource contains NBT; its field requires a schema-specific adapter");
        // Emits the file when either its path changed or its content changed; GSON re-serialises
        // it pretty-printed.
        if (!target.equals(file) || !current.equals(original))
            putGenerated(converted, target, GSON.toJson(current).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Rewrites a recipe in place for the target: loader conditions become Fabric conditions,
     * ingredients and results are upgraded, and the result is validated with the matching codec.
     * Unknown serializers fail with RECIPE_ADAPTER.
     */
    private void convertRecipe(JsonObject object, PackConversionPlan plan) {
        if (!object.has("type")) throw fail("$.type", "RECIPE_TYPE", "Recipe is missing its type");
        String type = object.get("type").getAsString();
        // A bare "conditions" array is renamed to forge:conditions so convertConditions handles
        // it; having both a bare and a loader-specific set is a conflict.
        if (object.has("conditions")) {
            if (SOURCE_KEYS.stream().anyMatch(object::has))
                throw fail("$.conditions", "CONDITIONS", "Conflicting condition sets");
            object.add("forge:conditions", object.remove("conditions"));
        }
        convertConditions(object, "$", plan);
        if (type.equals("tacz:gun_smith_table_crafting")) {
            JsonArray materials = object.getAsJsonArray("materials");
            for (int i = 0; i < materials.size(); i++) {
                JsonObject material = materials.get(i).getAsJsonObject();
                // Counts below 1 are raised to 1 before the ingredient itself is converted.
                normalizeLegacyCount(material, "$.materials[" + i + "].count", plan);
                material.add("item", ingredient(material.get("item"), "$.materials[" + i + "].item", plan));
            }
            JsonObject result = object.getAsJsonObject("result");
            if (!result.has("type")) throw fail("$.result.type", "RESULT_TYPE", "TACZ recipe result is missing its type");
            String resultType = result.get("type").getAsString();
            // A custom result carries a full item stack that is upgraded; an outer nbt beside it
            // is dropped with a warning.
            if (resultType.equals("custom")) {
                result.add("item", items.upgrade(result.getAsJsonObject("item"), plan, "$.result.item"));
                plan.converted("$.result.item", "upgrade_item_stack");
                if (result.remove("nbt") != null)
                    plan.warn("", "$.result.nbt", "IGNORED_LEGACY_FIELD", "Removed outer custom-result NBT which 1.20.1 did not apply");
            } else if (Set.of("gun", "ammo", "attachment").contains(resultType)) {
                normalizeLegacyCount(result, "$.result.count", plan);
                if (result.has("components"))
                    throw fail("$.result.components", "SOURCE_COMPONENTS", "Source recipe already contains 26.3 component data");
                if (result.has("nbt")) {
                    String id = switch (resultType) {
                        case "gun" -> "tacz:modern_kinetic_gun";
                        case "ammo" -> "tacz:ammo";
                        default -> "tacz:attachment";
                    };
                    result.add("components", items.upgradeComponents(id, result.remove("nbt"), plan, "$.result"));
                    plan.converted("$.result.components", "upgrade_typed_result_components");
                }
            } else throw fail("$.result.type", "RESULT_TYPE", "Unknown TACZ recipe result type: " + resultType);
            // Validated with the gun smith table serializer's codec after every field has been
            // rewritten.
            ConversionValidation.validate(GunSmithTableSerializer.CODEC.codec(), items.ops(), object, plan, "$");
        } else if (VANILLA_RECIPES.contains(type) || type.startsWith("minecraft:crafting_special_")) {
            // Iterates a copy of the key names because each entry is replaced during the loop.
            if (object.has("key")) for (String key : new ArrayList<>(object.getAsJsonObject("key").keySet()))
                object.getAsJsonObject("key").add(key, ingredient(object.getAsJsonObject("key").get(key), "$.key." + key, plan));
            if (object.has("ingredients")) {
                JsonArray ingredients = object.getAsJsonArray("ingredients");
                for (int i = 0; i < ingredients.size(); i++) ingredients.set(i, ingredient(ingredients.get(i), "$.ingredients[" + i + "]", plan));
            }
            // Single-ingredient fields used by cooking, stonecutting and smithing recipes.
            for (String key : List.of("ingredient", "template", "base", "addition"))
                if (object.has(key)) object.add(key, ingredient(object.get(key), "$." + key, plan));
            // A bare string result is wrapped as an item object. For stonecutting a top-level
            // count moves inside, so {"result":"a:b","count":2} becomes {"item":"a:b","count":2}
            // before the upgrade.
            if (object.has("result")) {
                JsonElement value = object.get("result");
                JsonObject item = value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
                if (value.isJsonPrimitive()) item.addProperty("item", value.getAsString());
                if (type.equals("minecraft:stonecutting") && object.has("count")) {
                    if (item.has("count")) throw fail("$.count", "COUNT_CONFLICT", "Two stonecutting result counts");
                    item.add("count", object.remove("count"));
                }
                object.add("result", items.upgrade(item, plan, "$.result"));
                plan.converted("$.result", "upgrade_item_stack");
            }
            // Validation runs on the copy produced by recipeCopy instead of the object that is
            // written.
            ConversionValidation.validate(Recipe.DIRECT_CODEC, items.ops(), ConversionValidation.recipeCopy(object, plan), plan, "$");
        } else throw fail("$.type", "RECIPE_ADAPTER", "Recipe serializer requires an adapter: " + type);
    }

    /**
     * Maps one legacy ingredient to target JSON. Arrays become fabric:any and forge:intersection
     * becomes fabric:all; forge:difference becomes fabric:difference. NBT ingredients become
     * fabric:custom_data or tacz:nbt, items turn into plain id strings and tags into "#tag"
     * strings. Every result is validated, and unknown types fail.
     */
    private JsonElement ingredient(JsonElement element, String path, PackConversionPlan plan) {
        if (element == null) throw fail(path, "INGREDIENT", "Missing ingredient");
        JsonElement result;
        if (element.isJsonArray()) {
            JsonArray children = new JsonArray();
            // The child path uses children.size() before the add, which equals the source index.
            for (JsonElement child : element.getAsJsonArray()) children.add(ingredient(child, path + "[" + children.size() + "]", plan));
            result = combined("any", children);
        } else {
            JsonObject object = element.getAsJsonObject();
            // Without a type, an object with "nbt" is treated as forge:partial_nbt and any other
            // object as a plain item ingredient.
            String type = object.has("type") ? object.get("type").getAsString()
                    : object.has("nbt") ? "forge:partial_nbt" : "minecraft:item";
            switch (type) {
                case "minecraft:item" -> {
                    if (object.has("item")) {
                        // Extra fields are rejected; for example
                        // {"item":"minecraft:stick","count":2} fails with UNKNOWN_FIELDS.
                        only(object, path, "type", "item");
                        // Parsing then printing gives the full id, so "stick" becomes
                        // "minecraft:stick".
                        result = new JsonPrimitive(Identifier.parse(object.get("item").getAsString()).toString());
                    } else {
                        only(object, path, "type", "tag");
                        String tag = object.get("tag").getAsString();
                        PackConversionRules.Rule rule = rule(tag, path, plan);
                        // A rule without a tag maps either to its single item or to an all-of
                        // ingredient; for example allOf [a:x, b:y] gives
                        // {"fabric:type":"fabric:all","ingredients":["#a:x","#b:y"]}.
                        if (rule != null && rule.tag() == null) {
                            if (rule.item() != null) result = new JsonPrimitive(fallbackItem(rule, tag, path, plan));
                            else {
                                JsonArray values = new JsonArray();
                                rule.allOf().forEach(value -> values.add("#" + value));
                                result = combined("all", values);
                            }
                        } else result = new JsonPrimitive("#" + (rule == null ? tag : rule.tag()));
                    }
                }
                case "forge:intersection" -> {
                    only(object, path, "type", "children");
                    JsonArray children = new JsonArray();
                    for (JsonElement child : object.getAsJsonArray("children"))
                        children.add(ingredient(child, path + ".children[" + children.size() + "]", plan));
                    result = combined("all", children);
                }
                case "forge:difference" -> {
                    only(object, path, "type", "base", "subtracted");
                    JsonObject difference = new JsonObject();
                    difference.addProperty("fabric:type", "fabric:difference");
                    for (String key : List.of("base", "subtracted"))
                        difference.add(key, ingredient(object.get(key), path + "." + key, plan));
                    result = difference;
                }
                // forge:partial_nbt is always a partial match; tacz:nbt is partial only when
                // "partial" is true.
                case "forge:partial_nbt", "tacz:nbt" -> {
                    boolean tacz = type.equals("tacz:nbt");
                    // Accepts either the singular or the plural item field; "item" wins when both
                    // exist, so "items" then fails the field check.
                    String itemKey = object.has("item") ? "item" : "items";
                    if (tacz) only(object, path, "type", "nbt", "partial", itemKey);
                    else only(object, path, "type", "nbt", itemKey);
                    boolean partial = !tacz || object.has("partial") && object.get("partial").getAsBoolean();
                    JsonObject custom = new JsonObject();
                    // Attachment entries are rewritten and vanilla keys rejected; an empty tag
                    // left after this is refused.
                    CompoundTag data = upgradeCustomPredicate(LegacyItemStackUpgrader.readNbt(object.get("nbt")), path, 0);
                    if (data.isEmpty()) throw fail(path, "NBT_PREDICATE", "Empty presence predicate requires review");
                    JsonElement source = object.get(itemKey);
                    if (source == null) throw fail(path, "INGREDIENT_ITEMS", "Missing item/items");
                    // A partial match becomes fabric:custom_data with the original item element as
                    // base. An exact match becomes tacz:nbt with items forced into an array and
                    // partial false. The predicate is stored as an SNBT string.
                    if (partial) {
                        custom.addProperty("fabric:type", "fabric:custom_data");
                        custom.add("base", source);
                    } else {
                        custom.addProperty("fabric:type", "tacz:nbt");
                        custom.add("items", source.isJsonArray() ? source : array(source.getAsString()));
                        custom.addProperty("partial", false);
                    }
                    custom.addProperty("nbt", data.toString());
                    result = custom;
                }
                default -> throw fail(path, "INGREDIENT_ADAPTER", "No verified 26.3 ingredient equivalent: " + type);
            }
        }
        ConversionValidation.validateIngredient(items.ops(), result, plan, path);
        plan.converted(path, "convert_ingredient");
        return result;
    }

    /**
     * A subset check only: any listed key may be missing, but no unlisted key may appear.
     */
    private static void only(JsonObject object, String path, String... keys) {
        if (!Set.of(keys).containsAll(object.keySet()))
            throw fail(path, "UNKNOWN_FIELDS", "Unexpected fields in " + object.keySet());
    }

    /**
     * Builds a Fabric compound ingredient such as
     * {"fabric:type":"fabric:any","ingredients":[...]}.
     */
    private static JsonObject combined(String type, JsonArray children) {
        JsonObject result = new JsonObject();
        result.addProperty("fabric:type", "fabric:" + type);
        result.add("ingredients", children);
        return result;
    }

    /**
     * Block files under data/<ns>/data/blocks/ may list tabs whose icons are legacy item stacks;
     * only those icons change.
     */
    private void convertTabs(JsonObject block, PackConversionPlan plan) {
        if (!block.has("tabs")) return;
        JsonArray tabs = block.getAsJsonArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            JsonObject tab = tabs.get(i).getAsJsonObject();
            if (tab.has("icon")) {
                tab.add("icon", items.upgrade(tab.getAsJsonObject("icon"), plan, "$.tabs[" + i + "].icon"));
                plan.converted("$.tabs[" + i + "].icon", "upgrade_item_stack");
            }
        }
    }

    /**
     * A count of 0 or -3 becomes 1; an absent count is left alone.
     */
    private static void normalizeLegacyCount(JsonObject object, String path, PackConversionPlan plan) {
        if (object.has("count") && object.get("count").getAsInt() < 1) {
            object.addProperty("count", 1);
            plan.converted(path, "preserve_legacy_minimum_count");
        }
    }


    /**
     * Walks a loot structure recursively, passing down the name of the nearest enclosing
     * minecraft:item entry. set_nbt becomes set_components and/or set_custom_data for that item,
     * and copy_nbt fails. Other functions are kept after their own fields have been walked.
     */
    private void convertLoot(JsonElement element, String inheritedItem, String path, PackConversionPlan plan) {
        if (element.isJsonArray()) for (int i = 0; i < element.getAsJsonArray().size(); i++)
            convertLoot(element.getAsJsonArray().get(i), inheritedItem, path + "[" + i + "]", plan);
        else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            String item = inheritedItem;
            if (object.has("type") && object.get("type").getAsString().equals("minecraft:item") && object.has("name"))
                item = object.get("name").getAsString();
            // Iterates a copy of the key names because the functions array is replaced while
            // walking.
            for (String key : new ArrayList<>(object.keySet())) {
                if (key.equals("functions")) {
                    JsonArray functions = new JsonArray();
                    for (JsonElement child : object.getAsJsonArray(key)) {
                        JsonObject function = child.getAsJsonObject();
                        String functionName = function.get("function").getAsString();
                        if (functionName.equals("minecraft:set_nbt")) {
                            CompoundTag nbt = LegacyItemStackUpgrader.readNbt(function.get("tag"));
                            // Only custom keys can move into custom_data; any vanilla key fails
                            // because its meaning depends on the item.
                            if (nbt.keySet().stream().anyMatch(VANILLA_NBT::contains))
                                throw fail(path + ".functions", "LOOT_NBT_SEMANTICS", "set_nbt with vanilla fields requires a context-preserving component adapter");
                            // When no item entry encloses the function, as in item modifier files,
                            // minecraft:stick is used as the item id for the upgrade.
                            JsonObject components = items.upgradeComponents(item == null ? "minecraft:stick" : item,
                                    function.get("tag"), plan, path + ".functions");
                            // Custom data is split off. Both rewritten functions are deep copies,
                            // so conditions and other fields are kept; set_components comes first.
                            // When neither part remains, the function is dropped.
                            JsonElement customData = components.remove("minecraft:custom_data");
                            if (!components.isEmpty()) {
                                JsonObject upgraded = function.deepCopy();
                                upgraded.remove("tag");
                                upgraded.addProperty("function", "minecraft:set_components");
                                upgraded.add("components", components);
                                functions.add(upgraded);
                            }
                            if (customData != null) {
                                JsonObject upgraded = function.deepCopy();
                                upgraded.addProperty("function", "minecraft:set_custom_data");
                                upgraded.add("tag", customData);
                                functions.add(upgraded);
                            }
                            plan.converted(path + ".functions", "convert_custom_nbt_loot_function");
                        } else if (functionName.equals("minecraft:copy_nbt")) {
                            throw fail(path, "LOOT_FUNCTION", "copy_nbt requires a component-aware adapter");
                        } else {
                            // Other functions are walked for nested predicates and kept unchanged
                            // in position.
                            convertLoot(function, item, path + ".functions", plan);
                            functions.add(function);
                        }
                    }
                    object.add(key, functions);
                } else {
                    convertLoot(object.get(key), item, path + "." + key, plan);
                }
            }
        }
    }

    /**
     * Loader condition keys accepted as a source; only one of them may be present on an object.
     */
    private static final List<String> SOURCE_KEYS = List.of("forge:conditions", "neoforge:conditions");
    private static final List<String> SOURCE_PREFIXES = List.of("neoforge:", "forge:");
    /**
     * Local names of conditions convertCondition accepts; tag_empty is listed so it gets its own
     * explicit error rather than the generic adapter error.
     */
    private static final Set<String> SUPPORTED = Set.of("mod_loaded", "item_exists", "tag_empty", "not", "or", "and", "true", "false");
    private static final String FABRIC_KEY = "fabric:load_conditions";

    /**
     * With no source key, an existing Fabric condition is only validated as a single condition.
     * Otherwise exactly one source array, and no Fabric key, is required; it is rewritten in
     * place, moved under fabric:load_conditions and validated as a list.
     */
    private void convertConditions(JsonObject object, String path, PackConversionPlan plan) {
        List<String> present = SOURCE_KEYS.stream().filter(object::has).toList();
        if (present.isEmpty()) {
            if (object.has(FABRIC_KEY))
                ConversionValidation.validate(ResourceCondition.CONDITION_CODEC,
                        items.ops(), object.get(FABRIC_KEY), plan, path + "." + FABRIC_KEY);
            return;
        }
        if (object.has(FABRIC_KEY)) throw fail(path, "CONDITIONS", "Source conditions and Fabric conditions are both present");
        if (present.size() != 1) throw fail(path, "CONDITIONS", "Multiple loader condition sets require review");
        String sourceKey = present.getFirst();
        JsonArray conditions = object.remove(sourceKey).getAsJsonArray();
        for (JsonElement element : conditions) convertCondition(element.getAsJsonObject(), path + "." + sourceKey, plan);
        object.add(FABRIC_KEY, conditions);
        ConversionValidation.validate(ResourceCondition.CODEC.listOf(),
                items.ops(), conditions, plan, path + "." + FABRIC_KEY);
    }

    /**
     * Strips a loader prefix, for example "forge:mod_loaded" gives "mod_loaded"; an unprefixed or
     * other-namespace type gives null.
     */
    private static String localName(String type) {
        for (String prefix : SOURCE_PREFIXES) if (type.startsWith(prefix)) return type.substring(prefix.length());
        return null;
    }

    /**
     * Rewrites one condition in place by replacing "type" with a Fabric "condition" and renaming
     * its fields; nested not, and and or values are converted recursively.
     */
    private void convertCondition(JsonObject object, String path, PackConversionPlan plan) {
        String type = object.get("type").getAsString();
        String name = localName(type);
        if (name == null || !SUPPORTED.contains(name)) throw fail(path, "CONDITION_ADAPTER", "Condition requires an adapter: " + type);
        object.remove("type");
        switch (name) {
            // For example {"type":"forge:mod_loaded","modid":"x"} becomes
            // {"condition":"fabric:all_mods_loaded","values":["x"]}.
            case "mod_loaded" -> {
                String mod = object.get("modid").getAsString();
                // Conditions on the loader itself have no Fabric meaning and are refused.
                if (mod.equals("forge") || mod.equals("neoforge")) throw fail(path + ".modid", "LOADER_CONDITION", "Loader-specific condition requires manual migration");
                object.remove("modid");
                object.addProperty("condition", "fabric:all_mods_loaded");
                object.add("values", array(mod));
            }
            // Becomes a registry_contains test on the item registry with a one-element values
            // array.
            case "item_exists" -> {
                String item = object.get("item").getAsString();
                object.remove("item");
                object.addProperty("condition", "fabric:registry_contains");
                object.addProperty("registry", "minecraft:item");
                object.add("values", array(item));
            }
            case "tag_empty" -> throw fail(path, "TAG_EMPTY", "Cannot preserve empty vs defined-but-empty tag tests during registry load");
            case "not" -> {
                object.addProperty("condition", "fabric:not");
                // A not without a value is left for the codec validation in convertConditions.
                if (object.has("value")) convertCondition(object.getAsJsonObject("value"), path + ".value", plan);
            }
            case "and", "or" -> {
                object.addProperty("condition", "fabric:" + name);
                // Legacy "children" is renamed to "values" only when "values" is absent.
                if (object.has("children") && !object.has("values")) object.add("values", object.remove("children"));
                if (object.has("values")) for (JsonElement child : object.getAsJsonArray("values"))
                    convertCondition(child.getAsJsonObject(), path + ".values", plan);
            }
            case "true" -> object.addProperty("condition", "fabric:true");
            case "false" -> object.addProperty("condition", "fabric:false");
        }
    }

    private static JsonArray array(String value) {
        JsonArray result = new JsonArray();
        result.add(value);
        return result;
    }

    /**
     * Rewrites each tag entry in place: a string entry is replaced, an object entry gets a new
     * "id" while its other fields are kept.
     */
    private void convertTagFile(JsonObject object, PackConversionPlan plan) {
        JsonArray values = object.getAsJsonArray("values");
        if (values == null) throw fail("$.values", "TAG_VALUES", "Tag file is missing values");
        for (int i = 0; i < values.size(); i++) {
            JsonElement value = values.get(i);
            String path = "$.values[" + i + "]";
            if (value.isJsonPrimitive()) values.set(i, new JsonPrimitive(tagReference(value.getAsString(), path, plan)));
            else {
                JsonObject reference = value.getAsJsonObject();
                reference.addProperty("id", tagReference(reference.get("id").getAsString(), path + ".id", plan));
            }
        }
    }

    /**
     * Plain ids are parsed to reject invalid ones and returned unchanged. A tag reference with no
     * rule is returned unchanged; a rule's tag gives "#" plus that tag, for example "#a:b" with
     * rule tag "c:d" gives "#c:d". Otherwise the single item is used.
     */
    private String tagReference(String reference, String path, PackConversionPlan plan) {
        if (!reference.startsWith("#")) {
            Identifier.parse(reference);
            return reference;
        }
        String tag = reference.substring(1);
        PackConversionRules.Rule rule = rule(tag, path, plan);
        if (rule == null) return reference;
        if (rule.tag() != null) return "#" + rule.tag();
        return fallbackItem(rule, tag, path, plan);
    }

    /**
     * Parsing first rejects malformed tag ids. Only unmapped forge: tags get a warning; other
     * unmapped tags pass silently.
     */
    private PackConversionRules.Rule rule(String tag, String path, PackConversionPlan plan) {
        Identifier.parse(tag);
        PackConversionRules.Rule rule = rules.get(tag);
        if (rule == null && tag.startsWith("forge:"))
            plan.warn("", path, "UNMAPPED_TAG", "Preserved tag without a mapping; it may be supplied by an optional mod or datapack: " + tag);
        return rule;
    }

    /**
     * The rule's item is preferred over fallback_item; with neither the reference cannot be
     * expressed and the file fails.
     */
    private static String fallbackItem(PackConversionRules.Rule rule, String tag, String path, PackConversionPlan plan) {
        String item = rule.item() != null ? rule.item() : rule.fallbackItem();
        if (item == null) throw fail(path, "TAG_REFERENCE", "This context requires a single tag or an explicit fallback_item: " + tag);
        plan.warn("", path, "TAG_ITEM_FALLBACK", "Mapped " + tag + " to the single item " + item);
        return item;
    }

    // Replaces a recipe that cannot be converted with one that never loads on the target version
    private static void skipRecipe(Map<String, byte[]> converted, PackConversionPlan plan, String file,
            String path, String code, String message) {
        plan.skipRecipe(file, path, code, message);
        // The placeholder is written at the overlay's target path, for example
        // data/ns/recipes/a.json to compat_26_3/data/ns/recipe/a.json, with a load condition that
        // is always false.
        putGenerated(converted, targetPath(file), "{\"fabric:load_conditions\":{\"condition\":\"fabric:false\"}}"
                .getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isLegacyRecipe(String file) {
        // Matches any depth below the legacy folder, such as data/ns/recipes/sub/a.json, but not
        // data/ns/recipe/a.json.
        return file.matches("data/[^/]+/recipes/.+\\.json");
    }

    /**
     * Only data paths with at least four segments change; asset paths and short paths are returned
     * unchanged.
     */
    public static String targetPath(String path) {
        // A limit of five keeps segments[3] a single folder name only when there is a fifth
        // segment, which is why tag folders are renamed only then; data/ns/tags/a.json keeps its
        // form.
        String[] segments = path.split("/", 5);
        if (segments.length >= 4 && segments[0].equals("data")) {
            segments[2] = DIRECTORIES.getOrDefault(segments[2], segments[2]);
            if (segments[2].equals("tags") && segments.length == 5)
                segments[3] = TAG_DIRECTORIES.getOrDefault(segments[3], segments[3]);
        }
        return String.join("/", segments);
    }

    /**
     * Walks any JSON recursively. An object with both "nbt" and "items" has its NBT moved into
     * predicates."minecraft:custom_data" as an SNBT string. Any remaining legacy item predicate
     * field fails.
     */
    private static void convertOldPredicates(JsonElement element, String path, PackConversionPlan plan) {
        if (element.isJsonArray()) for (int i = 0; i < element.getAsJsonArray().size(); i++)
            convertOldPredicates(element.getAsJsonArray().get(i), path + "[" + i + "]", plan);
        else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("nbt") && object.has("items")) {
                CompoundTag tag = LegacyItemStackUpgrader.readNbt(object.get("nbt"));
                // An empty NBT compound is refused rather than being turned into an empty
                // custom_data test.
                if (tag.isEmpty()) throw fail(path + ".nbt", "VANILLA_PREDICATE", "Empty legacy NBT presence tests require a dedicated adapter");
                tag = upgradeCustomPredicate(tag, path + ".nbt", 0);
                JsonObject predicates = object.has("predicates") ? object.getAsJsonObject("predicates") : new JsonObject();
                // An existing new-style custom_data predicate next to legacy NBT would be
                // overwritten, so the pair is refused.
                if (predicates.has("minecraft:custom_data"))
                    throw fail(path, "PREDICATE_CONFLICT", "Both old and new custom-data predicates are present");
                predicates.addProperty("minecraft:custom_data", tag.toString());
                object.remove("nbt");
                object.add("predicates", predicates);
                plan.converted(path + ".nbt", "convert_custom_data_item_predicate");
            }
            // Scans the updated object, so the removed "nbt" is no longer seen. "tag" and
            // "enchantments" are allowed only on loot functions, which carry a "function" field,
            // and "components" subtrees are not entered.
            for (var entry : element.getAsJsonObject().entrySet()) {
                if (Set.of("nbt", "durability", "potion", "stored_enchantments").contains(entry.getKey())
                        || (Set.of("tag", "enchantments").contains(entry.getKey())
                                && !element.getAsJsonObject().has("function")))
                    throw fail(path + "." + entry.getKey(), "VANILLA_PREDICATE", "Legacy item predicate requires a component-aware adapter");
                else if (entry.getKey().equals("components")) continue;
                else convertOldPredicates(entry.getValue(), path + "." + entry.getKey(), plan);
            }
        }
    }

    /**
     * Returns a copy of the tag with each Attachment key rewritten: "id" is kept, "Count" becomes
     * "count", and "tag" becomes components."minecraft:custom_data", upgraded recursively. Other
     * keys are copied as they are. Vanilla keys and unknown attachment fields fail, and nesting
     * deeper than 16 levels is refused.
     */
    private static CompoundTag upgradeCustomPredicate(CompoundTag input, String path, int depth) {
        if (depth > 16) throw fail(path, "NBT_PREDICATE", "Embedded predicate nesting exceeds 16 levels");
        CompoundTag output = input.copy();
        for (String key : input.keySet()) {
            if (VANILLA_NBT.contains(key))
                throw fail(path + "." + key, "NBT_PREDICATE", "Vanilla component fields require a dedicated predicate adapter");
            if (!EMBEDDED_ATTACHMENTS.contains(key)) continue;
            // getCompound returns an empty Optional when the value is not a compound.
            if (input.getCompound(key).isEmpty())
                throw fail(path + "." + key, "NBT_PREDICATE", "Attachment predicate must be a compound");
            CompoundTag oldAttachment = input.getCompound(key).orElseThrow();
            CompoundTag newAttachment = new CompoundTag();
            for (String field : oldAttachment.keySet()) {
                switch (field) {
                    case "id" -> {
                        if (oldAttachment.getString(field).isEmpty())
                            throw fail(path, "NBT_PREDICATE", "Attachment ID must be a string");
                        Identifier.parse(oldAttachment.getString(field).orElseThrow());
                        newAttachment.putString("id", oldAttachment.getString(field).orElseThrow());
                    }
                    case "Count" -> {
                        if (oldAttachment.getInt(field).isEmpty())
                            throw fail(path, "NBT_PREDICATE", "Attachment Count must be numeric");
                        newAttachment.putInt("count", oldAttachment.getInt(field).orElseThrow());
                    }
                    case "tag" -> {
                        // getCompoundOrEmpty gives an empty compound for a missing or non-compound
                        // value, so an empty or wrongly typed tag is refused.
                        if (oldAttachment.getCompoundOrEmpty(field).isEmpty())
                            throw fail(path, "NBT_PREDICATE", "Attachment NBT presence tests require a dedicated adapter");
                        CompoundTag components = new CompoundTag();
                        // The nested tag is checked and upgraded one level deeper, so vanilla keys
                        // and attachments inside it follow the same rules.
                        components.put("minecraft:custom_data", upgradeCustomPredicate(oldAttachment.getCompoundOrEmpty(field),
                                path + "." + key + ".tag", depth + 1));
                        newAttachment.put("components", components);
                    }
                    default -> throw fail(path + "." + key + "." + field, "NBT_PREDICATE",
                            "Unsupported legacy attachment predicate field");
                }
            }
            output.put(key, newAttachment);
        }
        return output;
    }

    /**
     * Fails on the first key starting with forge:, or on a type, condition or function string
     * value starting with forge:, searching the whole tree.
     */
    private static void rejectUnconvertedForge(JsonElement element, String path) {
        if (element.isJsonArray()) for (int i = 0; i < element.getAsJsonArray().size(); i++)
            rejectUnconvertedForge(element.getAsJsonArray().get(i), path + "[" + i + "]");
        else if (element.isJsonObject()) for (var entry : element.getAsJsonObject().entrySet()) {
            if (entry.getKey().startsWith("forge:")
                    || (Set.of("type", "condition", "function").contains(entry.getKey()) && entry.getValue().isJsonPrimitive()
                    && entry.getValue().getAsString().startsWith("forge:")))
                throw fail(path + "." + entry.getKey(), "FORGE_ADAPTER", "Unconverted Forge data requires an adapter");
            rejectUnconvertedForge(entry.getValue(), path + "." + entry.getKey());
        }
    }

    /**
     * Depth-first search for a key of that name at any nesting level in objects and arrays.
     */
    private static boolean containsField(JsonElement element, String field) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) if (containsField(child, field)) return true;
        } else if (element.isJsonObject()) {
            if (element.getAsJsonObject().has(field)) return true;
            for (JsonElement child : element.getAsJsonObject().asMap().values())
                if (containsField(child, field)) return true;
        }
        return false;
    }

    private static void putGenerated(Map<String, byte[]> converted, String target, byte[] bytes) {
        // The first file written for a target wins; a second one fails with OUTPUT_COLLISION
        // instead of replacing it.
        if (converted.putIfAbsent(OVERLAY + "/" + target, bytes) != null)
            throw fail("$", "OUTPUT_COLLISION", "Multiple source files map to " + target);
    }

    private static GunPackInput.Opener required(GunPackInput input, String path) throws IOException {
        GunPackInput.Opener opener = input.files.get(path);
        // Thrown as IOException so convert records it as PACK_INPUT.
        if (opener == null) throw new IOException("Missing " + path + " at pack root");
        return opener;
    }

    private static JsonObject readObject(GunPackInput.Opener opener) throws IOException {
        // The whole file is read under the size limit before parsing; a non-object top level makes
        // getAsJsonObject throw.
        return JsonParser.parseString(new String(readLimited(opener), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readLimited(GunPackInput.Opener opener) throws IOException {
        try (InputStream stream = opener.open()) { return readLimited(stream); }
    }

    private static byte[] readLimited(InputStream stream) throws IOException {
        // Reading one byte past the limit detects oversize input without reading the rest: exactly
        // 16,777,216 bytes pass, 16,777,217 fail.
        byte[] bytes = stream.readNBytes(MAX_JSON_BYTES + 1);
        if (bytes.length > MAX_JSON_BYTES) throw new IOException("Data file exceeds 16 MiB conversion limit");
        return bytes;
    }

    /**
     * Writes base files first, in input order with the metadata replaced by its amended JSON, then
     * the overlay files in sorted key order. Everything goes into a temp file in the target
     * directory, which is moved into place only when complete.
     */
    private static void writePack(GunPackInput input, JsonObject meta, Map<String, byte[]> converted, Path target) throws IOException {
        // Generated keys all start with the OVERLAY directory, so this refuses a base file at the
        // same path.
        for (String path : converted.keySet()) if (input.files.containsKey(path))
            throw new IOException("Generated file conflicts with source: " + path);
        Path temp = Files.createTempFile(target.getParent(), ".universal-", ".zip.tmp");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temp))) {
                // A budget of 1 GiB covers the copied base files; the rewritten metadata does not
                // count against it.
                long remainingBaseBytes = 1024L * 1024 * 1024;
                for (Map.Entry<String, GunPackInput.Opener> entry : input.files.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    // A fixed timestamp means two conversions of the same input give identical
                    // entry times.
                    zipEntry.setTime(0);
                    zip.putNextEntry(zipEntry);
                    if (entry.getKey().equals("gunpack.meta.json")) zip.write(GSON.toJson(meta).getBytes(StandardCharsets.UTF_8));
                    else try (InputStream stream = entry.getValue().open()) {
                        byte[] buffer = new byte[32768];
                        int length;
                        while ((length = stream.read(buffer)) != -1) {
                            if ((remainingBaseBytes -= length) < 0)
                                throw new IOException("Base files exceed the conversion byte limit while copying");
                            zip.write(buffer, 0, length);
                        }
                    }
                    zip.closeEntry();
                }
                for (Map.Entry<String, byte[]> entry : converted.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setTime(0);
                    zip.putNextEntry(zipEntry);
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            // Without REPLACE_EXISTING this move fails if the target already exists.
            Files.move(temp, target);
        } finally {
            // After a successful move the temp path no longer exists, so this only removes a
            // partial file left by a failure.
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Finalises the plan, picks an unused report name and writes the plan as JSON; the result
     * carries the path actually used.
     */
    private static Result finish(PackConversionPlan plan, Path report, Path pack) throws IOException {
        plan.finish();
        Path reportPath = report;
        // Never overwrite an earlier report; number the new one instead
        for (int i = 1; Files.exists(reportPath); i++)
            reportPath = report.resolveSibling(report.getFileName().toString().replace(".json", "-" + i + ".json"));
        // CREATE_NEW fails rather than overwriting if a file appears between the check and the
        // write.
        Files.writeString(reportPath, GSON.toJson(plan), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        return new Result(plan, reportPath, pack);
    }

    private static String message(Exception exception) {
        // Exceptions without a message, for example a bare NullPointerException, are reported by
        // their simple class name.
        return exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
    }

    /**
     * Returns rather than throws so callers write "throw fail(...)", which lets the compiler see
     * that the branch ends.
     */
    private static MigrationException fail(String path, String code, String message) {
        return new MigrationException(path, code, message);
    }

    /**
     * Unchecked, so it can escape from deep recursion. convert catches it before the generic
     * handler to keep its JSON path and code in the report.
     */
    private static final class MigrationException extends IllegalArgumentException {
        /**
         * JSON path inside the file, such as "$.result.type"; "$" means the whole file.
         */
        final String path;
        /**
         * Report code such as RECIPE_ADAPTER; convert compares it to tell collisions from
         * convertible recipe failures.
         */
        final String code;

        MigrationException(String path, String code, String message) {
            super(message);
            this.path = path;
            this.code = code;
        }
    }
}
