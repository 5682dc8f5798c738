/*
 * Converts a gun pack made for Minecraft 1.20.1 so that it also loads on 1.21.1. It reads the pack
 * through GunPackInput, rewrites gunpack.meta.json, and puts rewritten data files into one overlay
 * directory. convert checks the metadata first, then walks each source file through convertFile.
 * convertFile sends recipes, loot tables, tags, advancements, predicates, item modifiers and block
 * tab icons to converters that move Forge and NBT data to NeoForge and component form, then checks
 * the output against the 1.21.1 codecs. Problems go onto a shared PackConversionPlan as warnings,
 * skips or errors, and convert always returns through finish, which writes that plan as a JSON
 * report. With export set and no errors, a new zip is written that holds the source files, the
 * updated metadata and the generated overlay files.
 */
package com.tacz.guns.resource.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.GunPackOverlayResolver;
import com.tacz.guns.resource.PackMeta;
import com.tacz.guns.resource.pojo.data.recipe.TableRecipe;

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

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.VersionRange;

/**
 * Holds final configuration only: the item upgrader, the installed mod versions and the tag rules.
 * The static tables drive path renaming and decide which NBT and recipe content can be converted
 * automatically.
 */
public final class UniversalPackConverter {
    /**
     * Every generated file is stored under this top-level directory. prepareMetadata also uses it
     * to find an overlay that is already present.
     */
    public static final String OVERLAY = "compat_1_21_1";
    /**
     * HTML escaping is off, so characters such as '<' or '=' in strings stay literal in the
     * rewritten JSON and in the report. The same instance parses the metadata into PackMeta.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes. The limit applies to every file readLimited reads,
     * including scripts and renamed non-JSON files.
     */
    private static final int MAX_JSON_BYTES = 16 * 1024 * 1024;
    /**
     * Maps plural data folder names to singular ones; targetPath applies it to the third path
     * segment, so data/ns/recipes/a.json becomes data/ns/recipe/a.json.
     */
    private static final Map<String, String> DIRECTORIES = Map.ofEntries(
            Map.entry("recipes", "recipe"), Map.entry("loot_tables", "loot_table"),
            Map.entry("advancements", "advancement"), Map.entry("predicates", "predicate"),
            Map.entry("item_modifiers", "item_modifier"), Map.entry("functions", "function"));
    /**
     * Renames the tag type folder under data/<ns>/tags. It is applied only when the path still has
     * a file part after that folder.
     */
    private static final Map<String, String> TAG_DIRECTORIES = Map.of("items", "item", "blocks", "block",
            "fluids", "fluid", "entity_types", "entity_type", "game_events", "game_event", "functions", "function");
    /**
     * One NBT key per attachment type, "Attachment" followed by the enum name, leaving out NONE.
     * upgradeCustomPredicate rewrites the item stack stored under any of these keys.
     */
    private static final Set<String> EMBEDDED_ATTACHMENTS = Arrays.stream(AttachmentType.values())
            .filter(type -> type != AttachmentType.NONE).map(type -> "Attachment" + type.name()).collect(Collectors.toUnmodifiableSet());
    /**
     * Top-level item NBT keys whose data moved into vanilla components. Only custom data is
     * translated, so finding any of these in set_nbt or in an NBT predicate stops conversion of
     * that file.
     */
    private static final Set<String> VANILLA_NBT = Set.of("Damage", "RepairCost", "Unbreakable", "HideFlags",
            "display", "Enchantments", "StoredEnchantments", "AttributeModifiers", "CustomModelData",
            "CanDestroy", "CanPlaceOn", "BlockEntityTag", "BlockStateTag", "EntityTag", "Potion",
            "CustomPotionEffects", "CustomPotionColor", "SkullOwner", "Fireworks", "Explosion", "Trim", "Charged",
            "ChargedProjectiles", "Items", "map", "LodestonePos", "LodestoneDimension", "LodestoneTracked", "pages",
            "filtered_pages", "author", "title", "resolved", "generation", "Decorations", "DebugProperty",
            "instrument", "Recipes", "ForgeCaps", "BucketVariantTag");
    /**
     * Vanilla serializers whose ingredients and result convertRecipe rewrites in place. Any type
     * starting with minecraft:crafting_special_ is also accepted; other types fail with
     * RECIPE_ADAPTER.
     */
    private static final Set<String> VANILLA_RECIPES = Set.of("minecraft:crafting_shaped",
            "minecraft:crafting_shapeless", "minecraft:smelting", "minecraft:blasting", "minecraft:smoking",
            "minecraft:campfire_cooking", "minecraft:stonecutting", "minecraft:smithing_transform",
            "minecraft:smithing_trim");
    /**
     * Built from the registries. It upgrades item stacks and NBT to components, and its ops()
     * supplies the DynamicOps used for every codec check.
     */
    private final LegacyItemStackUpgrader items;
    /**
     * Mod id mapped to installed version string, copied into an immutable map. prepareMetadata
     * tests each declared dependency range against it.
     */
    private final Map<String, String> installedVersions;
    private final PackConversionRules rules;

    /**
     * Same as the three-argument constructor, using PackConversionRules.defaults() for tag
     * mapping.
     */
    public UniversalPackConverter(HolderLookup.Provider registries, Map<String, String> installedVersions) {
        this(registries, installedVersions, PackConversionRules.defaults());
    }

    public UniversalPackConverter(HolderLookup.Provider registries, Map<String, String> installedVersions,
                                  PackConversionRules rules) {
        this.items = new LegacyItemStackUpgrader(registries);
        this.installedVersions = Map.copyOf(installedVersions);
        this.rules = rules;
    }

    /**
     * reportPath is the file actually written, which may carry a -N suffix. packPath is null
     * unless a pack zip was exported.
     */
    public record Result(PackConversionPlan report, Path reportPath, Path packPath) {
    }

    /**
     * Runs in this order: output location checks, metadata preparation, per-file conversion,
     * rollback of the overlay entry when nothing was generated, then the optional export. When
     * export is false the same checks run and only the report is written. Conversion failures
     * become plan entries; IOExceptions thrown before the input is opened, or by finish itself,
     * still reach the caller.
     */
    public Result convert(Path source, Path outputDirectory, boolean export) throws IOException {
        var realSource = source.toRealPath();
        // Checks the lexical absolute path before anything is created, so the report and zip are
        // never placed inside a directory pack that is being read.
        if (Files.isDirectory(realSource) && outputDirectory.toAbsolutePath().normalize().startsWith(realSource)) {
            throw new IOException("Conversion output must be outside the source gun pack");
        }
        // The plan takes the source file name; rulesSource records which rule set produced the tag
        // mappings.
        var plan = new PackConversionPlan(source.getFileName().toString());
        plan.rulesSource = this.rules.source();
        // TreeMap keeps overlay entries sorted by path, so the zip order and plan.generatedFiles
        // do not depend on the order in which files were visited.
        var generated = new TreeMap<String, byte[]>();
        // Strips a trailing .zip of any case: "Pack.ZIP" gives "Pack-universal.zip" and
        // "Pack-universal.report.json".
        var stem = source.getFileName().toString().replaceFirst("(?i)\\.zip$", "");
        Files.createDirectories(outputDirectory);
        // Repeated once the directory exists, because toRealPath needs an existing path. It
        // resolves symlinks that the lexical check at the top cannot see.
        if (Files.isDirectory(realSource) && outputDirectory.toRealPath().startsWith(realSource)) {
            throw new IOException("Conversion output resolves inside the source gun pack");
        }
        var reportPath = outputDirectory.resolve(stem + "-universal.report.json");
        var packPath = outputDirectory.resolve(stem + "-universal.zip");
        try (var input = new GunPackInput(source)) {
            plan.baseFiles = input.files.size();
            // A missing or non-object meta file throws and is caught below as a PACK_INPUT error.
            var meta = readObject(required(input, "gunpack.meta.json"));
            // Updates meta in place: it adds the minecraft range and the new overlay entry. It
            // returns the directories of overlays that are already declared.
            var existingOverlays = prepareMetadata(meta, input, plan);
            // A skipped pack, for example one that already has a 1.21.1 overlay, gets a report and
            // no zip.
            if (plan.isSkipped()) return finish(plan, reportPath, null);
            // An existing output zip is an error only when exporting; a dry run never looks for
            // it.
            if (export && Files.exists(packPath)) {
                plan.error("", "$", "OUTPUT_EXISTS", "Output already exists: " + packPath.getFileName());
                return finish(plan, reportPath, null);
            }
            // If the metadata step recorded errors, the files are not converted at all. Otherwise
            // each file has its own try block, so one bad file only adds its own entry and the
            // rest are still converted.
            if (!plan.hasErrors()) for (var entry : input.files.entrySet()) {
                var name = entry.getKey();
                // The first path segment is the top-level directory; files inside declared
                // overlays are not converted, and writePack copies them unchanged.
                if (name.equals("gunpack.meta.json") || existingOverlays.contains(name.split("/", 2)[0])) continue;
                if (name.startsWith(OVERLAY + "/")) {
                    plan.error(name, "$", "OVERLAY_CONFLICT", "Target overlay directory already exists");
                    continue;
                }
                try {
                    plan.beginFile(name);
                    var target = targetPath(name);
                    if (!target.equals(name) && input.files.containsKey(target)) {
                        throw fail("$", "OUTPUT_COLLISION", "Both old and new resource paths exist: " + target);
                    }
                    convertFile(name, entry.getValue(), generated, plan);
                    // convertedRecipes counts a recipe only when convertFile returned without an
                    // exception.
                    if (isLegacyRecipe(name)) plan.convertedRecipes++;
                } catch (MigrationException e) {
                    // A failing legacy recipe is recorded as a skipped recipe rather than an
                    // error. OUTPUT_COLLISION stays an error even for recipes.
                    if (isLegacyRecipe(name) && !e.code.equals("OUTPUT_COLLISION")) {
                        plan.skipRecipe(name, e.path, e.code, e.getMessage());
                    } else {
                        plan.error(name, e.path, e.code, e.getMessage());
                    }
                } catch (Exception e) {
                    // Other exceptions, such as Gson type mismatches, invalid resource ids or the
                    // size limit, are reported as INVALID_DATA with the same recipe-or-error
                    // split.
                    if (isLegacyRecipe(name)) {
                        plan.skipRecipe(name, "$", "INVALID_DATA", message(e));
                    } else {
                        plan.error(name, "$", "INVALID_DATA", message(e));
                    }
                }
            }
            // With no generated files, the overlay entry that prepareMetadata appended last is
            // removed again. The whole overlays object goes when that entry was the only one, so
            // the exported meta matches the source.
            if (generated.isEmpty() && !plan.hasErrors()) {
                var overlays = meta.getAsJsonObject("overlays");
                var entries = overlays.getAsJsonArray("entries");
                entries.remove(entries.size() - 1);
                if (entries.isEmpty()) meta.remove("overlays");
            }
            plan.overlayFiles = generated.size();
            plan.generatedFiles.addAll(generated.keySet());
            // This is true only when no error was recorded during the whole run.
            plan.targetFormatValidated = !plan.hasErrors();
            // Only reached with export set and no errors; every other path falls through to a
            // report-only finish.
            if (export && !plan.hasErrors()) {
                writePack(input, meta, generated, packPath);
                plan.output = packPath.getFileName().toString();
                return finish(plan, reportPath, packPath);
            }
        } catch (Exception e) {
            plan.targetFormatValidated = false;
            plan.error("gunpack.meta.json", "$", "PACK_INPUT", message(e));
        }
        return finish(plan, reportPath, null);
    }

    /**
     * Checks run in order: namespace present, no target overlay already declared or present,
     * namespace validity (warning only), no active 1.20.1 overlays, dependency checks. The method
     * ends by adding the 1.21.1 range and overlay entry. A skip returns before anything is added.
     */
    private Set<String> prepareMetadata(JsonObject meta, GunPackInput input, PackConversionPlan plan) throws Exception {
        // A missing or blank namespace throws, and convert reports it as PACK_INPUT instead of
        // continuing with a partial plan.
        if (!meta.has("namespace") || meta.get("namespace").getAsString().isBlank()) {
            throw new IllegalArgumentException("Missing gun pack name in namespace metadata");
        }
        var existing = new HashSet<String>();
        if (meta.has("overlays")) {
            var parsed = GSON.fromJson(meta, PackMeta.class);
            GunPackOverlayResolver.resolve(parsed, "1.20.1");
            boolean hasTargetOverlay = false;
            for (var overlay : parsed.getOverlays().entries()) {
                existing.add(overlay.directory());
                // A declared overlay counts as the target if it uses OVERLAY as its directory or
                // if its minecraft range matches 1.21.1.
                if (overlay.directory().equals(OVERLAY)
                        || GunPackOverlayResolver.matches(overlay.minecraft(), "1.21.1")) {
                    hasTargetOverlay = true;
                }
            }
            if (hasTargetOverlay) {
                plan.skip("gunpack.meta.json", "$.overlays", "EXISTING_OVERLAY",
                        "Pack already has a Minecraft 1.21.1 compatibility overlay; skipped conversion");
                return existing;
            }
        }
        // Files already under OVERLAY also mean a skip, even when no overlay entry declares them.
        if (input.files.keySet().stream().anyMatch(name -> name.startsWith(OVERLAY + "/"))) {
            plan.skip("gunpack.meta.json", "$.overlays", "EXISTING_OVERLAY",
                    "Minecraft 1.21.1 compatibility overlay directory already exists; skipped conversion");
            return existing;
        }
        // An invalid namespace only produces a warning, and the value is kept as it stands.
        if (!ResourceLocation.isValidNamespace(meta.get("namespace").getAsString())) {
            plan.warn("gunpack.meta.json", "$.namespace", "PACK_NAME_LABEL",
                    "Preserved legacy pack name; resource namespaces are validated independently");
        }
        if (meta.has("overlays")) {
            var parsed = GSON.fromJson(meta, PackMeta.class);
            // A non-empty resolve result for 1.20.1 is an error that asks for those overlays to be
            // flattened before converting.
            if (!GunPackOverlayResolver.resolve(parsed, "1.20.1").isEmpty()) {
                plan.error("gunpack.meta.json", "$.overlays", "SOURCE_OVERLAY",
                        "Flatten 1.20.1 overlays before converting this pack");
            }
        }
        // The minecraft entry must match 1.20.1. Every other entry must be installed with a
        // version inside its Maven range, for example "[1.0,2.0)" accepts installed "1.5"; a mod
        // that is not installed is an error.
        var dependencies = meta.has("dependencies") ? meta.getAsJsonObject("dependencies") : new JsonObject();
        for (var dependency : dependencies.entrySet()) {
            if (dependency.getKey().equals("minecraft")) {
                if (!GunPackOverlayResolver.matches(dependency.getValue().getAsString(), "1.20.1")) {
                    plan.error("gunpack.meta.json", "$.dependencies.minecraft", "SOURCE_VERSION",
                            "Pack does not declare support for 1.20.1");
                }
                continue;
            }
            var installed = this.installedVersions.get(dependency.getKey());
            // An invalid version spec throws here, and convert catches it as PACK_INPUT.
            var range = VersionRange.createFromVersionSpec(dependency.getValue().getAsString());
            if (installed == null || !range.containsVersion(new DefaultArtifactVersion(installed))) {
                plan.error("gunpack.meta.json", "$.dependencies." + dependency.getKey(), "DEPENDENCY",
                        "Dependency is unavailable or incompatible on 1.21.1");
            }
        }
        // Replaces the minecraft range. In Maven range syntax, "[1.20.1],[1.21.1]" accepts exactly
        // 1.20.1 or exactly 1.21.1.
        dependencies.addProperty("minecraft", "[1.20.1],[1.21.1]");
        meta.add("dependencies", dependencies);
        var overlays = meta.has("overlays") ? meta.getAsJsonObject("overlays") : new JsonObject();
        var entries = overlays.has("entries") ? overlays.getAsJsonArray("entries") : new JsonArray();
        var entry = new JsonObject();
        entry.addProperty("directory", OVERLAY);
        entry.addProperty("minecraft", "[1.21.1]");
        // The entry goes last on purpose, because convert removes the last element when nothing
        // was generated.
        entries.add(entry);
        overlays.add("entries", entries);
        meta.add("overlays", overlays);
        return existing;
    }

    /**
     * Adds at most one entry to generated for each source file. Nothing is added when the target
     * path and the content are both unchanged, so those files load from the base pack. Throws
     * MigrationException, or a Gson or IO exception, which convert records against this file.
     */
    private void convertFile(String name, GunPackInput.Opener source, Map<String, byte[]> generated, PackConversionPlan plan)
            throws IOException {
        var target = targetPath(name);
        // Non-JSON files are copied only when their path is renamed. Scripts are also checked for
        // old item NBT APIs before they are kept.
        if (!name.endsWith(".json")) {
            if (name.endsWith(".lua") || name.endsWith(".js")) {
                var script = new String(readLimited(source), StandardCharsets.UTF_8);
                // Matches a .getTag( or :getOrCreateTag( style call, or an id followed directly by
                // a brace such as minecraft:stick{Damage:1}, which is inline item NBT.
                if (Pattern.compile("[.:](?:getTag|getOrCreateTag)\\s*\\(|[a-z0-9_.-]+:[a-z0-9_./-]+\\{")
                        .matcher(script).find()) {
                    throw fail("$", "SCRIPT_API", "Script uses old item NBT APIs or commands and requires manual migration");
                }
                plan.warn(name, "$", "SCRIPT_PRESERVED",
                        "Script copied unchanged; review cross-version API compatibility in game");
            }
            // Renamed files, such as data/ns/functions/x.mcfunction becoming
            // data/ns/function/x.mcfunction, are checked for id{...} and tag:{ or SelectedItem:{
            // command syntax before being copied.
            if (!target.equals(name)) {
                var bytes = readLimited(source);
                var text = new String(bytes, StandardCharsets.UTF_8);
                if (Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+\\{|\\b(tag|SelectedItem)\\s*:\\s*\\{")
                        .matcher(text).find()) {
                    throw fail("$", "COMMAND_SYNTAX", "Old item NBT command syntax requires manual migration");
                }
                putGenerated(generated, target, bytes);
            }
            return;
        }
        // JSON outside data/ and assets/ is left for the base pack.
        if (!name.startsWith("data/") && !name.startsWith("assets/")) return;
        // A limit of 4 gives [root, namespace, kind, rest]; local is kind/rest. A path that has no
        // file below the kind folder is ignored.
        var segments = name.split("/", 4);
        if (segments.length < 4) return;
        var local = segments[2] + "/" + segments[3];
        // Data JSON is converted only for the listed kinds, plus block files under
        // data/<ns>/data/blocks/. Other data JSON is not rewritten.
        if (name.startsWith("data/") && !Set.of("recipes", "loot_tables", "tacz_loot_injectors", "tags",
                "advancements", "predicates", "item_modifiers").contains(segments[2])
                && !local.startsWith("data/blocks/")) {
            return;
        }
        JsonElement original;
        // Parses the first JSON value from the bounded bytes. The peek then looks for anything
        // after it, and a peek that throws on malformed trailing text is treated the same way.
        try (var stream = source.open();
             var reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(readLimited(stream)),
                     StandardCharsets.UTF_8))) {
            original = JsonParser.parseReader(reader);
            try {
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    plan.warn(name, "$", "TRAILING_JSON_CONTENT",
                            "Trailing source content preserved; only the first JSON value is used, as by the legacy loader");
                }
            } catch (IOException ignored) {
                plan.warn(name, "$", "TRAILING_JSON_CONTENT",
                        "Trailing source content preserved; only the first JSON value is used, as by the legacy loader");
            }
        }
        // The copy is rewritten while original stays as it was, for the change check at the end.
        var converted = original.deepCopy();
        if (name.startsWith("data/")) {
            // Each data kind has its own converter, followed in most cases by a check against the
            // matching 1.21.1 codec.
            if (segments[2].equals("recipes")) convertRecipe(converted.getAsJsonObject(), plan);
            else if (local.startsWith("data/blocks/")) convertTabs(converted.getAsJsonObject(), plan);
            else if (segments[2].equals("loot_tables") || segments[2].equals("tacz_loot_injectors")) {
                // Old item predicates are rewritten before loot functions, so set_nbt splitting
                // sees predicates that are already converted. Loot injectors are checked with the
                // loot table codec too.
                convertOldPredicates(converted, "$", plan);
                convertLoot(converted, null, "$", plan);
                ConversionValidation.validate(LootTable.DIRECT_CODEC, this.items.ops(), converted, plan, "$");
            } else if (segments[2].equals("tags")) convertTagFile(converted.getAsJsonObject(), plan);
            else if (segments[2].equals("advancements")) {
                var advancement = converted.getAsJsonObject();
                // Only an advancement that has both display and display.icon gets its icon
                // upgraded.
                if (advancement.has("display") && advancement.getAsJsonObject("display").has("icon")) {
                    var display = advancement.getAsJsonObject("display");
                    display.add("icon", this.items.upgrade(display.getAsJsonObject("icon"), plan, "$.display.icon"));
                    plan.converted("$.display.icon", "upgrade_item_stack");
                }
                convertOldPredicates(converted, "$", plan);
                ConversionValidation.validate(Advancement.CODEC, this.items.ops(), converted, plan, "$");
            }
            else if (segments[2].equals("predicates")) {
                convertOldPredicates(converted, "$", plan);
                ConversionValidation.validate(LootItemCondition.DIRECT_CODEC, this.items.ops(), converted, plan, "$");
            }
            else if (segments[2].equals("item_modifiers")) {
                // An item modifier may be one function object or an array. It is wrapped as
                // {"functions": [...]} so convertLoot's function handling applies, then unwrapped,
                // so the output is always an array; one set_nbt can become up to two functions.
                convertOldPredicates(converted, "$", plan);
                var wrapper = new JsonObject();
                var functions = converted.isJsonArray() ? converted.getAsJsonArray() : new JsonArray();
                if (!converted.isJsonArray()) functions.add(converted);
                wrapper.add("functions", functions);
                convertLoot(wrapper, null, "$", plan);
                converted = wrapper.get("functions");
                ConversionValidation.validate(LootItemFunctions.ROOT_CODEC, this.items.ops(), converted, plan, "$");
            }
            // Top-level forge:conditions are converted for every data kind. Recipes already did
            // this in convertRecipe, so here the call returns early for them.
            if (converted.isJsonObject()) {
                convertConditions(converted.getAsJsonObject(), "$", plan);
            }
            // A last check over the whole tree: any forge: key left over, or any type, condition
            // or function value starting with forge:, fails the file.
            rejectUnconvertedForge(converted, "$");
        } else if (containsField(converted, "nbt")) {
            throw fail("$", "CLIENT_ITEM_ADAPTER",
                    "Client resource contains NBT; its field requires a schema-specific adapter");
        }
        // Output is written only when the path changes or the structure differs, using JsonElement
        // equality. It is written again with pretty printing, so trailing source content and the
        // original formatting are dropped.
        if (!target.equals(name) || !converted.equals(original)) {
            putGenerated(generated, target, GSON.toJson(converted).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Handles two shapes: TACZ gun smith table recipes and the vanilla serializers. Every other
     * type fails, and convert turns the failure into a skipped recipe.
     */
    private void convertRecipe(JsonObject recipe, PackConversionPlan plan) {
        if (!recipe.has("type")) throw fail("$.type", "RECIPE_TYPE", "Recipe is missing its type");
        var type = recipe.get("type").getAsString();
        // Conditions are converted first for both shapes, so the codec checks below see
        // neoforge:conditions.
        convertConditions(recipe, "$", plan);
        // Each material has its count normalized and its item ingredient converted. The result is
        // then handled by its type: custom, gun, ammo or attachment.
        if (type.equals("tacz:gun_smith_table_crafting")) {
            var materials = recipe.getAsJsonArray("materials");
            for (int i = 0; i < materials.size(); i++) {
                var material = materials.get(i).getAsJsonObject();
                normalizeLegacyCount(material, "$.materials[" + i + "].count", plan);
                material.add("item", ingredient(material.get("item"), "$.materials[" + i + "].item", plan));
            }
            var result = recipe.getAsJsonObject("result");
            if (!result.has("type")) throw fail("$.result.type", "RESULT_TYPE", "TACZ recipe result is missing its type");
            var resultType = result.get("type").getAsString();
            // A custom result upgrades its inner item stack. The outer nbt is removed with a
            // warning, because 1.20.1 did not apply it.
            if (resultType.equals("custom")) {
                result.add("item", this.items.upgrade(result.getAsJsonObject("item"), plan, "$.result.item"));
                plan.converted("$.result.item", "upgrade_item_stack");
                if (result.remove("nbt") != null) {
                    plan.warn("", "$.result.nbt", "IGNORED_LEGACY_FIELD",
                            "Removed outer custom-result NBT which 1.20.1 did not apply");
                }
            } else if (Set.of("gun", "ammo", "attachment").contains(resultType)) {
                normalizeLegacyCount(result, "$.result.count", plan);
                if (result.has("components")) {
                    throw fail("$.result.components", "SOURCE_COMPONENTS", "Source recipe already contains 1.21.1 component data");
                }
                if (result.has("nbt")) {
                    var itemId = switch (resultType) {
                        case "gun" -> "tacz:modern_kinetic_gun";
                        case "ammo" -> "tacz:ammo";
                        default -> "tacz:attachment";
                    };
                    result.add("components", this.items.upgradeComponents(itemId, result.remove("nbt"), plan, "$.result"));
                    plan.converted("$.result.components", "upgrade_typed_result_components");
                }
            } else {
                throw fail("$.result.type", "RESULT_TYPE", "Unknown TACZ recipe result type: " + resultType);
            }
            // The whole TACZ recipe is checked once against TableRecipe's codec after all of its
            // parts are rewritten.
            ConversionValidation.validate(TableRecipe.CODEC.codec(), this.items.ops(), recipe, plan, "$");
            return;
        }
        if (!VANILLA_RECIPES.contains(type) && !type.startsWith("minecraft:crafting_special_")) {
            throw fail("$.type", "RECIPE_ADAPTER", "Recipe serializer requires an adapter: " + type);
        }
        // Shaped recipe keys are rewritten symbol by symbol over a copied key list.
        if (recipe.has("key")) {
            var key = recipe.getAsJsonObject("key");
            for (var symbol : new ArrayList<>(key.keySet())) {
                key.add(symbol, ingredient(key.get(symbol), "$.key." + symbol, plan));
            }
        }
        if (recipe.has("ingredients")) {
            var ingredients = recipe.getAsJsonArray("ingredients");
            for (int i = 0; i < ingredients.size(); i++) {
                ingredients.set(i, ingredient(ingredients.get(i), "$.ingredients[" + i + "]", plan));
            }
        }
        // Single-ingredient fields used by cooking, stonecutting and smithing recipes.
        for (var field : List.of("ingredient", "template", "base", "addition")) {
            if (recipe.has(field)) recipe.add(field, ingredient(recipe.get(field), "$." + field, plan));
        }
        // A string result from the old cooking format, such as "result":"minecraft:iron_ingot"
        // with a top-level "count":2, becomes {"item":"minecraft:iron_ingot","count":2} before it
        // is upgraded.
        if (recipe.has("result")) {
            var result = recipe.get("result");
            JsonObject oldItem = result.isJsonObject() ? result.getAsJsonObject() : new JsonObject();
            if (result.isJsonPrimitive()) {
                oldItem.addProperty("item", result.getAsString());
                if (recipe.has("count")) oldItem.add("count", recipe.remove("count"));
            }
            recipe.add("result", this.items.upgrade(oldItem, plan, "$.result"));
            plan.converted("$.result", "upgrade_item_stack");
        }
        ConversionValidation.validate(Recipe.CODEC, this.items.ops(), recipe, plan, "$");
    }

    /**
     * Returns a new element and never changes the input. Arrays are converted element by element,
     * and an object with no type counts as minecraft:item.
     */
    private JsonElement ingredient(JsonElement input, String path, PackConversionPlan plan) {
        if (input == null) throw fail(path, "INGREDIENT", "Missing ingredient");
        if (input.isJsonArray()) {
            var out = new JsonArray();
            for (int i = 0; i < input.getAsJsonArray().size(); i++) {
                out.add(ingredient(input.getAsJsonArray().get(i), path + "[" + i + "]", plan));
            }
            return out;
        }
        var object = input.getAsJsonObject().deepCopy();
        var type = object.has("type") ? object.get("type").getAsString() : "minecraft:item";
        // forge:nbt required an exact NBT match, and no component equivalent is applied, so it
        // fails.
        if (type.equals("forge:nbt")) {
            throw fail(path, "STRICT_NBT", "Strict Forge share-tag matching has no verified component equivalent");
        }
        // forge:partial_nbt becomes tacz:nbt with an items array, the upgraded NBT as an SNBT
        // string and partial=true. The new object has no tag field, so the tag rules below do not
        // apply to it.
        if (type.equals("forge:partial_nbt")) {
            var nbt = upgradeCustomPredicate(LegacyItemStackUpgrader.readNbt(object.get("nbt")), path + ".nbt", 0);
            var out = new JsonObject();
            out.addProperty("type", "tacz:nbt");
            var accepted = new JsonArray();
            if (object.has("item")) accepted.add(object.get("item"));
            else if (object.has("items")) accepted = object.getAsJsonArray("items");
            else throw fail(path, "INGREDIENT_ITEMS", "Missing item/items for partial NBT ingredient");
            out.add("items", accepted);
            out.addProperty("nbt", nbt.toString());
            out.addProperty("partial", true);
            object = out;
            plan.converted(path, "convert_partial_nbt_predicate");
        } else if (type.equals("forge:intersection") || type.equals("forge:difference")) {
            object.addProperty("type", type.replace("forge:", "neoforge:"));
            if (object.has("children")) {
                var children = object.getAsJsonArray("children");
                for (int i = 0; i < children.size(); i++) {
                    children.set(i, ingredient(children.get(i), path + ".children[" + i + "]", plan));
                }
            }
            for (var field : List.of("base", "subtracted")) if (object.has(field)) {
                object.add(field, ingredient(object.get(field), path + "." + field, plan));
            }
        } else if (!type.equals("minecraft:item")) {
            throw fail(path + ".type", "INGREDIENT_ADAPTER", "Ingredient requires an adapter: " + type);
        }
        // The tag's rule decides the output. With a renamed tag, tag is replaced. With a single
        // item, type and tag are swapped for that item, with a warning. With neither, an allOf
        // list of tags becomes an intersection, for example
        // {"type":"neoforge:intersection","children":[{"tag":"a"},{"tag":"b"}]}.
        if (object.has("tag")) {
            var before = object.get("tag").getAsString();
            var rule = rule(before, path + ".tag", plan);
            if (rule != null) {
                object.remove("tag");
                if (rule.tag() != null) {
                    object.addProperty("tag", rule.tag());
                } else if (rule.item() != null) {
                    object.remove("type");
                    object.addProperty("item", rule.item());
                    plan.warn("", path, "TAG_ITEM_FALLBACK", "Mapped " + before + " to the single item " + rule.item());
                } else {
                    object.addProperty("type", "neoforge:intersection");
                    var children = new JsonArray();
                    for (var tag : rule.allOf()) {
                        var child = new JsonObject();
                        child.addProperty("tag", tag);
                        children.add(child);
                    }
                    object.add("children", children);
                }
                plan.converted(path + ".tag", "apply_item_tag_rule");
            }
        }
        // Each ingredient is checked at its own path, so a nested failure points to the exact
        // child.
        ConversionValidation.validate(Ingredient.CODEC, this.items.ops(), object, plan, path);
        return object;
    }

    /**
     * A block file with a tabs array has each tab's icon upgraded as an item stack; a file without
     * tabs is left as is.
     */
    private void convertTabs(JsonObject block, PackConversionPlan plan) {
        if (!block.has("tabs")) return;
        var tabs = block.getAsJsonArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            var entry = tabs.get(i).getAsJsonObject();
            entry.add("icon", this.items.upgrade(entry.getAsJsonObject("icon"), plan, "$.tabs[" + i + "].icon"));
            plan.converted("$.tabs[" + i + "].icon", "upgrade_item_stack");
        }
    }

    /**
     * A count below 1, for example 0 or -3, becomes 1; the plan records
     * preserve_legacy_minimum_count. A missing count is left as is.
     */
    private static void normalizeLegacyCount(JsonObject object, String path, PackConversionPlan plan) {
        if (object.has("count") && object.get("count").getAsInt() < 1) {
            object.addProperty("count", 1);
            plan.converted(path, "preserve_legacy_minimum_count");
        }
    }

    /**
     * Walks the whole loot tree and carries the id from the nearest enclosing minecraft:item
     * entry's name down to its functions. set_nbt then builds components for that item; with no
     * enclosing entry, minecraft:stick is passed.
     */
    private void convertLoot(JsonElement element, String inheritedItem, String path, PackConversionPlan plan) {
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                convertLoot(element.getAsJsonArray().get(i), inheritedItem, path + "[" + i + "]", plan);
            }
        } else if (element.isJsonObject()) {
            var object = element.getAsJsonObject();
            var item = inheritedItem;
            if (object.has("type") && object.get("type").getAsString().equals("minecraft:item") && object.has("name")) {
                item = object.get("name").getAsString();
            }
            for (var key : new ArrayList<>(object.keySet())) {
                if (key.equals("functions")) {
                    var converted = new JsonArray();
                    for (var function : object.getAsJsonArray(key)) {
                        var fn = function.getAsJsonObject();
                        var functionType = fn.get("function").getAsString();
                        // set_nbt is rejected if its tag has any vanilla top-level key. Otherwise
                        // custom_data goes into a set_custom_data copy and any other components go
                        // into a set_components copy. Both copies keep the original's other
                        // fields, such as conditions; if both parts are empty, the function is
                        // dropped.
                        if (functionType.equals("minecraft:set_nbt")) {
                            var oldTag = LegacyItemStackUpgrader.readNbt(fn.get("tag"));
                            if (oldTag.getAllKeys().stream().anyMatch(VANILLA_NBT::contains)) {
                                throw fail(path + ".functions", "LOOT_NBT_SEMANTICS",
                                        "set_nbt with vanilla fields requires a context-preserving component adapter");
                            }
                            var components = this.items.upgradeComponents(item == null ? "minecraft:stick" : item, fn.get("tag"), plan, path + ".functions");
                            var custom = components.remove("minecraft:custom_data");
                            if (!components.isEmpty()) {
                                var output = fn.deepCopy();
                                output.remove("tag");
                                output.addProperty("function", "minecraft:set_components");
                                output.add("components", components);
                                converted.add(output);
                            }
                            if (custom != null) {
                                var output = fn.deepCopy();
                                output.addProperty("function", "minecraft:set_custom_data");
                                output.add("tag", custom);
                                converted.add(output);
                            }
                            plan.converted(path + ".functions", "convert_custom_nbt_loot_function");
                            continue;
                        }
                        // copy_nbt fails, because no component-aware version of it is built.
                        if (functionType.equals("minecraft:copy_nbt")) {
                            throw fail(path, "LOOT_FUNCTION", "copy_nbt requires a component-aware adapter");
                        }
                        // Other functions are kept in order after their nested content, such as
                        // conditions, has been converted.
                        convertLoot(fn, item, path + ".functions", plan);
                        converted.add(fn);
                    }
                    object.add(key, converted);
                } else {
                    // Non-function keys are walked over a copied key list with the same inherited
                    // item id.
                    convertLoot(object.get(key), item, path + "." + key, plan);
                }
            }
        }
    }

    /**
     * The array is converted in place and moved to the neoforge:conditions key, then checked as a
     * condition list. A file that already has both keys fails instead of being merged.
     */
    private void convertConditions(JsonObject object, String path, PackConversionPlan plan) {
        if (!object.has("forge:conditions")) return;
        if (object.has("neoforge:conditions")) {
            throw fail(path, "CONDITIONS", "Both Forge and NeoForge conditions are present");
        }
        var conditions = object.remove("forge:conditions").getAsJsonArray();
        for (var condition : conditions) convertCondition(condition.getAsJsonObject(), path + ".forge:conditions", plan);
        object.add("neoforge:conditions", conditions);
        ConversionValidation.validate(ICondition.LIST_CODEC, this.items.ops(),
                conditions, plan, path + ".neoforge:conditions");
    }

    /**
     * Only eight Forge condition types are accepted. Each is renamed to neoforge: and its nested
     * value, values and children conditions are converted recursively.
     */
    private void convertCondition(JsonObject condition, String path, PackConversionPlan plan) {
        var type = condition.get("type").getAsString();
        if (!Set.of("forge:mod_loaded", "forge:item_exists", "forge:tag_empty", "forge:not", "forge:or", "forge:and", "forge:true", "forge:false").contains(type)) {
            throw fail(path, "CONDITION_ADAPTER", "Condition requires an adapter: " + type);
        }
        condition.addProperty("type", type.replace("forge:", "neoforge:"));
        // This test uses the original type, since the object's type property was already rewritten
        // above.
        if (type.equals("forge:mod_loaded") && condition.has("modid") && condition.get("modid").getAsString().equals("forge")) {
            throw fail(path + ".modid", "LOADER_CONDITION", "Forge-specific loader condition requires manual migration");
        }
        // A condition with a tag, such as tag_empty, keeps a renamed tag. A tag mapped only to an
        // item becomes not(item_exists item), which treats the tag as empty exactly when that item
        // is absent; return skips the recursion because value is now the new condition.
        if (condition.has("tag")) {
            var id = condition.get("tag").getAsString();
            var rule = rule(id, path + ".tag", plan);
            if (rule != null) {
                if (rule.tag() != null) {
                    condition.addProperty("tag", rule.tag());
                } else {
                    var exists = new JsonObject();
                    exists.addProperty("type", "neoforge:item_exists");
                    exists.addProperty("item", fallbackItem(rule, id, path + ".tag", plan));
                    condition.remove("tag");
                    condition.addProperty("type", "neoforge:not");
                    condition.add("value", exists);
                    return;
                }
            }
        }
        if (condition.has("value")) convertCondition(condition.getAsJsonObject("value"), path + ".value", plan);
        for (var key : List.of("values", "children")) if (condition.has(key)) {
            for (var child : condition.getAsJsonArray(key)) {
                convertCondition(child.getAsJsonObject(), path + "." + key, plan);
            }
        }
    }

    /**
     * Tag files need a values array. Each string entry, or the id of each object entry, is
     * replaced through tagReference.
     */
    private void convertTagFile(JsonObject object, PackConversionPlan plan) {
        var values = object.getAsJsonArray("values");
        if (values == null) throw fail("$.values", "TAG_VALUES", "Tag file is missing values");
        for (int i = 0; i < values.size(); i++) {
            var entry = values.get(i);
            var path = "$.values[" + i + "]";
            if (entry.isJsonPrimitive()) {
                values.set(i, new JsonPrimitive(tagReference(entry.getAsString(), path, plan)));
            } else {
                var reference = entry.getAsJsonObject();
                reference.addProperty("id", tagReference(reference.get("id").getAsString(), path + ".id", plan));
            }
        }
    }

    /**
     * Plain ids are only checked: ResourceLocation.parse throws on an invalid id. A "#" reference
     * with a tag rule keeps its "#" prefix with the new tag. A reference whose rule gives only an
     * item becomes that item id with no "#".
     */
    private String tagReference(String value, String path, PackConversionPlan plan) {
        if (!value.startsWith("#")) {
            ResourceLocation.parse(value);
            return value;
        }
        var id = value.substring(1);
        var rule = rule(id, path, plan);
        if (rule == null) return value;
        if (rule.tag() != null) return "#" + rule.tag();
        return fallbackItem(rule, id, path, plan);
    }

    /**
     * The id is checked first, so a malformed tag fails before lookup. Unmapped forge: tags are
     * kept with a warning; unmapped tags in other namespaces pass without one.
     */
    private PackConversionRules.Rule rule(String id, String path, PackConversionPlan plan) {
        ResourceLocation.parse(id);
        var rule = this.rules.get(id);
        if (rule == null && id.startsWith("forge:")) {
            plan.warn("", path, "UNMAPPED_TAG",
                    "Preserved tag without a mapping; it may be supplied by an optional mod or datapack: " + id);
        }
        return rule;
    }

    /**
     * The explicit item wins over fallbackItem. This is used where an intersection is not
     * possible, such as in tag files and conditions, so a rule with neither fails.
     */
    private static String fallbackItem(PackConversionRules.Rule rule, String id, String path, PackConversionPlan plan) {
        var item = rule.item() != null ? rule.item() : rule.fallbackItem();
        if (item == null) {
            throw fail(path, "TAG_REFERENCE", "This context requires a single tag or an explicit fallback_item: " + id);
        }
        plan.warn("", path, "TAG_ITEM_FALLBACK", "Mapped " + id + " to the single item " + item);
        return item;
    }

    /**
     * True for the legacy plural recipe folder under one namespace, for example
     * data/tacz/recipes/ak47.json.
     */
    private static boolean isLegacyRecipe(String name) {
        return name.matches("data/[^/]+/recipes/.+\\.json");
    }

    /**
     * The split limit of 5 keeps root, namespace, kind and tag type separate and leaves the rest
     * of the path whole. data/ns/tags/items/guns.json becomes data/ns/tags/item/guns.json; paths
     * outside data/ are returned unchanged.
     */
    public static String targetPath(String source) {
        var parts = source.split("/", 5);
        if (parts.length >= 4 && parts[0].equals("data")) {
            parts[2] = DIRECTORIES.getOrDefault(parts[2], parts[2]);
            if (parts[2].equals("tags") && parts.length == 5) {
                parts[3] = TAG_DIRECTORIES.getOrDefault(parts[3], parts[3]);
            }
        }
        return String.join("/", parts);
    }

    /**
     * An object with both nbt and items is turned into predicates.minecraft:custom_data as an SNBT
     * string. The loop then rejects any old predicate field still left anywhere in the tree.
     * Subtrees under components are not walked.
     */
    private static void convertOldPredicates(JsonElement json, String path, PackConversionPlan plan) {
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                convertOldPredicates(json.getAsJsonArray().get(i), path + "[" + i + "]", plan);
            }
        } else if (json.isJsonObject()) {
            var object = json.getAsJsonObject();
            if (object.has("nbt") && object.has("items")) {
                var nbt = LegacyItemStackUpgrader.readNbt(object.get("nbt"));
                // An empty compound tested only that NBT was present, and that has no direct
                // custom_data form, so it fails.
                if (nbt.isEmpty()) {
                    throw fail(path + ".nbt", "VANILLA_PREDICATE",
                            "Empty legacy NBT presence tests require a dedicated adapter");
                }
                nbt = upgradeCustomPredicate(nbt, path + ".nbt", 0);
                var predicates = object.has("predicates") ? object.getAsJsonObject("predicates") : new JsonObject();
                if (predicates.has("minecraft:custom_data")) {
                    throw fail(path, "PREDICATE_CONFLICT", "Both old and new custom-data predicates are present");
                }
                predicates.addProperty("minecraft:custom_data", nbt.toString());
                object.remove("nbt");
                object.add("predicates", predicates);
                plan.converted(path + ".nbt", "convert_custom_data_item_predicate");
            }
            // tag and enchantments are allowed on objects that have a function key, because loot
            // functions such as set_nbt use those names. Elsewhere they mark an old item
            // predicate.
            for (var field : json.getAsJsonObject().entrySet()) {
                if (Set.of("nbt", "durability", "potion", "stored_enchantments").contains(field.getKey())
                        || (Set.of("tag", "enchantments").contains(field.getKey()) && !json.getAsJsonObject().has("function"))) {
                    throw fail(path + "." + field.getKey(), "VANILLA_PREDICATE",
                            "Legacy item predicate requires a component-aware adapter");
                }
                if (!field.getKey().equals("components")) {
                    convertOldPredicates(field.getValue(), path + "." + field.getKey(), plan);
                }
            }
        }
    }

    /**
     * Returns an upgraded copy and never changes input. depth starts at 0 and grows by one for
     * each nested attachment tag, and a call at depth 17 fails. Any vanilla key fails, and keys
     * other than attachment keys are copied unchanged.
     */
    private static CompoundTag upgradeCustomPredicate(CompoundTag input, String path, int depth) {
        if (depth > 16) throw fail(path, "NBT_PREDICATE", "Embedded predicate nesting exceeds 16 levels");
        var output = input.copy();
        for (var key : input.getAllKeys()) {
            if (VANILLA_NBT.contains(key)) throw fail(path + "." + key, "NBT_PREDICATE",
                    "Vanilla component fields require a dedicated predicate adapter");
            if (!EMBEDDED_ATTACHMENTS.contains(key)) continue;
            if (!input.contains(key, Tag.TAG_COMPOUND)) throw fail(path + "." + key, "NBT_PREDICATE", "Attachment predicate must be a compound");
            var oldStack = input.getCompound(key);
            var newStack = new CompoundTag();
            for (var field : oldStack.getAllKeys()) {
                // Only id, Count and tag may appear in an embedded attachment stack. For example
                // {id:"tacz:x",Count:1b,tag:{Foo:1}} becomes
                // {id:"tacz:x",count:1,components:{"minecraft:custom_data":{Foo:1}}}.
                switch (field) {
                    case "id" -> {
                        if (!oldStack.contains(field, Tag.TAG_STRING)) {
                            throw fail(path, "NBT_PREDICATE", "Attachment ID must be a string");
                        }
                        ResourceLocation.parse(oldStack.getString(field));
                        newStack.putString("id", oldStack.getString(field));
                    }
                    case "Count" -> {
                        if (!oldStack.contains(field, Tag.TAG_ANY_NUMERIC)) {
                            throw fail(path, "NBT_PREDICATE", "Attachment Count must be numeric");
                        }
                        newStack.putInt("count", oldStack.getInt(field));
                    }
                    case "tag" -> {
                        if (!oldStack.contains(field, Tag.TAG_COMPOUND) || oldStack.getCompound(field).isEmpty()) {
                            throw fail(path, "NBT_PREDICATE",
                                    "Attachment NBT presence tests require a dedicated adapter");
                        }
                        var components = new CompoundTag();
                        components.put("minecraft:custom_data",
                                upgradeCustomPredicate(oldStack.getCompound(field), path + "." + key + ".tag", depth + 1));
                        newStack.put("components", components);
                    }
                    default -> throw fail(path + "." + key + "." + field, "NBT_PREDICATE",
                            "Unsupported legacy attachment predicate field");
                }
            }
            output.put(key, newStack);
        }
        return output;
    }

    /**
     * Reports the first forge: key, or forge: value of type, condition or function, as a
     * FORGE_ADAPTER failure at its JSON path.
     */
    private static void rejectUnconvertedForge(JsonElement json, String path) {
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                rejectUnconvertedForge(json.getAsJsonArray().get(i), path + "[" + i + "]");
            }
        } else if (json.isJsonObject()) {
            for (var field : json.getAsJsonObject().entrySet()) {
                var value = field.getValue();
                if (field.getKey().startsWith("forge:") || (Set.of("type", "condition", "function").contains(field.getKey())
                        && value.isJsonPrimitive() && value.getAsString().startsWith("forge:"))) {
                    throw fail(path + "." + field.getKey(), "FORGE_ADAPTER", "Unconverted Forge data requires an adapter");
                }
                rejectUnconvertedForge(value, path + "." + field.getKey());
            }
        }
    }

    /**
     * Searches for the key at any depth, through both objects and arrays.
     */
    private static boolean containsField(JsonElement json, String key) {
        if (json.isJsonArray()) {
            for (var child : json.getAsJsonArray()) if (containsField(child, key)) return true;
        } else if (json.isJsonObject()) {
            if (json.getAsJsonObject().has(key)) return true;
            for (var child : json.getAsJsonObject().asMap().values()) if (containsField(child, key)) return true;
        }
        return false;
    }

    /**
     * Generated keys are prefixed with OVERLAY. A second source mapping to the same target throws
     * OUTPUT_COLLISION, which convert keeps as an error even for recipes.
     */
    private static void putGenerated(Map<String, byte[]> generated, String target, byte[] bytes) {
        if (generated.putIfAbsent(OVERLAY + "/" + target, bytes) != null) {
            throw fail("$", "OUTPUT_COLLISION", "Multiple source files map to " + target);
        }
    }

    private static GunPackInput.Opener required(GunPackInput input, String name) throws IOException {
        var opener = input.files.get(name);
        if (opener == null) throw new IOException("Missing " + name + " at pack root");
        return opener;
    }

    /**
     * A file that is valid JSON but not an object throws here.
     */
    private static JsonObject readObject(GunPackInput.Opener source) throws IOException {
        return JsonParser.parseString(new String(readLimited(source), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readLimited(GunPackInput.Opener source) throws IOException {
        try (var stream = source.open()) {
            return readLimited(stream);
        }
    }

    /**
     * Reads one byte past the limit: a file of exactly 16,777,216 bytes passes, and one more byte
     * fails.
     */
    private static byte[] readLimited(InputStream source) throws IOException {
        var bytes = source.readNBytes(MAX_JSON_BYTES + 1);
        if (bytes.length > MAX_JSON_BYTES) throw new IOException("Data file exceeds 16 MiB conversion limit");
        return bytes;
    }

    /**
     * Writes to a temporary file in the output directory and then moves it into place, so a failed
     * write never leaves a partial zip at output. Every entry time is set to 0, so the bytes do
     * not depend on when the run happened.
     */
    private static void writePack(GunPackInput input, JsonObject meta, Map<String, byte[]> generated, Path output) throws IOException {
        for (var name : generated.keySet()) if (input.files.containsKey(name)) {
            throw new IOException("Generated file conflicts with source: " + name);
        }
        var temporary = Files.createTempFile(output.getParent(), ".universal-", ".zip.tmp");
        try {
            try (var zip = new ZipOutputStream(Files.newOutputStream(temporary))) {
                for (var entry : input.files.entrySet()) {
                    var file = new ZipEntry(entry.getKey());
                    file.setTime(0);
                    zip.putNextEntry(file);
                    // The metadata entry is written from the updated meta object, and every other
                    // source entry is copied byte for byte.
                    if (entry.getKey().equals("gunpack.meta.json")) {
                        zip.write(GSON.toJson(meta).getBytes(StandardCharsets.UTF_8));
                    } else try (var stream = entry.getValue().open()) {
                        stream.transferTo(zip);
                    }
                    zip.closeEntry();
                }
                for (var entry : generated.entrySet()) {
                    var file = new ZipEntry(entry.getKey());
                    file.setTime(0);
                    zip.putNextEntry(file);
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            // Files.move without REPLACE_EXISTING fails if output appeared after the check in
            // convert. After a successful move, the finally block has nothing to delete.
            Files.move(temporary, output);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * Never overwrites a report. "x-universal.report.json" is tried first, then
     * "x-universal.report-1.json", "-2" and so on. CREATE_NEW still fails if a file appears
     * between the check and the write.
     */
    private static Result finish(PackConversionPlan plan, Path report, Path pack) throws IOException {
        plan.finish();
        var destination = report;
        int sequence = 1;
        while (Files.exists(destination)) {
            destination = report.resolveSibling(report.getFileName().toString().replace(".json", "-" + sequence++ + ".json"));
        }
        Files.writeString(destination, GSON.toJson(plan), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        return new Result(plan, destination, pack);
    }

    /**
     * A missing message falls back to the class name, for example "NullPointerException", so
     * report entries are never empty.
     */
    private static String message(Exception e) {
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    }

    /**
     * Unchecked, so converters can throw it without throws clauses. convert catches it before
     * generic exceptions and reads path and code into the plan.
     */
    private static final class MigrationException extends IllegalArgumentException {
        final String path;
        final String code;

        MigrationException(String path, String code, String message) {
            super(message);
            this.path = path;
            this.code = code;
        }
    }

    /**
     * Returns rather than throws, so callers write "throw fail(...)" and the compiler sees that
     * the branch ends there.
     */
    private static MigrationException fail(String path, String code, String message) {
        return new MigrationException(path, code, message);
    }
}
