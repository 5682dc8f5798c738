/*
 * Converts a gun pack, given as a directory or zip that GunPackInput opens, so that it also loads
 * on 1.21.1. convert checks the output location, prepareMetadata validates gunpack.meta.json and
 * appends a compat_1_21_1 overlay entry, and each source file then passes through convertFile,
 * which sends recipes, loot tables, tags, advancements, predicates, item modifiers and block tabs
 * to their own rewriters. Rewritten or relocated files collect in a sorted map keyed under the
 * overlay directory, and every finding is recorded on one PackConversionPlan. When export is
 * requested and the plan has no errors, writePack copies the source plus the generated overlay
 * into a new zip; every return from convert goes through finish, which writes the plan as a JSON
 * report.
 */
package com.tacz.guns.resource.convert;

import cn.syvenia.tacz.util.VersionConverter;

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

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;
import net.minecraft.class_131;
import net.minecraft.class_161;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_52;
import net.minecraft.class_5341;
import net.minecraft.class_7225;

/**
 * Holds no mutable state beyond the converter, rules and installed-version map fixed at
 * construction, so one instance can run convert on several packs in turn; each run builds its own
 * plan and generated-file map.
 */
public final class UniversalPackConverter {
    /**
     * Name of the overlay directory that receives every generated file and that the metadata entry
     * added by prepareMetadata points at; a source pack that already has files under it is
     * refused.
     */
    public static final String OVERLAY = "compat_1_21_1";
    /**
     * Shared by metadata parsing, the rewritten gunpack.meta.json, every converted JSON file and
     * the report; HTML escaping is off so characters such as < and = stay literal in the output.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Upper bound in bytes for any single file read through readLimited, whether metadata, JSON or
     * script; a file of exactly 16 MiB is accepted and one byte more is rejected.
     */
    private static final int MAX_JSON_BYTES = 16 * 1024 * 1024;
    /**
     * Maps a data directory name to its new name for targetPath, so a file under data/ns/recipes/
     * is relocated to data/ns/recipe/ in the overlay; names not listed keep their path.
     */
    private static final Map<String, String> DIRECTORIES = Map.ofEntries(Map.entry("recipes", "recipe"), Map.entry("loot_tables", "loot_table"), Map.entry("advancements", "advancement"), Map.entry("predicates", "predicate"), Map.entry("item_modifiers", "item_modifier"), Map.entry("functions", "function"));
    /**
     * Applied only to the folder directly under data/ns/tags/, turning for example
     * tags/items/foo.json into tags/item/foo.json; other tag folders keep their name.
     */
    private static final Map<String, String> TAG_DIRECTORIES = Map.of("items", "item", "blocks", "block", "fluids", "fluid", "entity_types", "entity_type", "game_events", "game_event", "functions", "function");
    /**
     * Keys that upgradeCustomPredicate treats as embedded attachment stacks: the text Attachment
     * followed by the name of each AttachmentType constant except NONE.
     */
    private static final Set<String> EMBEDDED_ATTACHMENTS = Arrays.stream(AttachmentType.values()).filter(type -> type != AttachmentType.NONE).map(type -> "Attachment" + type.name()).collect(Collectors.toUnmodifiableSet());
    /**
     * Top-level NBT keys that must not appear in a legacy set_nbt tag or an NBT predicate; finding
     * any of them stops the conversion of that file, because these values cannot be carried over
     * as plain custom data.
     */
    private static final Set<String> VANILLA_NBT = Set.of("Damage", "RepairCost", "Unbreakable", "HideFlags", "display", "Enchantments", "StoredEnchantments", "AttributeModifiers", "CustomModelData", "CanDestroy", "CanPlaceOn", "BlockEntityTag", "BlockStateTag", "EntityTag", "Potion", "CustomPotionEffects", "CustomPotionColor", "SkullOwner", "Fireworks", "Explosion", "Trim", "Charged", "ChargedProjectiles", "Items", "map", "LodestonePos", "LodestoneDimension", "LodestoneTracked", "pages", "filtered_pages", "author", "title", "resolved", "generation", "Decorations", "DebugProperty", "instrument", "Recipes", "ForgeCaps", "BucketVariantTag");
    /**
     * Vanilla recipe serializers whose ingredients and result convertRecipe rewrites field by
     * field; types beginning minecraft:crafting_special_ are accepted as well, and any other
     * non-TACZ type fails with RECIPE_ADAPTER.
     */
    private static final Set<String> VANILLA_RECIPES = Set.of("minecraft:crafting_shaped", "minecraft:crafting_shapeless", "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking", "minecraft:stonecutting", "minecraft:smithing_transform", "minecraft:smithing_trim");
    /**
     * Upgrades legacy item stacks and NBT into component data and supplies the ops used by every
     * ConversionValidation call.
     */
    private final LegacyItemStackUpgrader items;
    /**
     * Installed mod versions by mod id, checked against each non-minecraft dependency range in the
     * pack metadata; a dependency missing here is an error.
     */
    private final Map<String, String> installedVersions;
    /**
     * Tag mapping rules looked up by rule(); their source is copied into the report so the reader
     * knows which rule set was applied.
     */
    private final PackConversionRules rules;

    /**
     * Uses PackConversionRules.defaults() as the tag rule set.
     */
    public UniversalPackConverter(class_7225.class_7874 registries, Map<String, String> installedVersions) {
        this(registries, installedVersions, PackConversionRules.defaults());
    }

    public UniversalPackConverter(class_7225.class_7874 registries, Map<String, String> installedVersions, PackConversionRules rules) {
        this.items = new LegacyItemStackUpgrader(registries);
        // Map.copyOf gives an unmodifiable snapshot, so later changes to the caller's map do not
        // affect conversions, and null keys or values are rejected here.
        this.installedVersions = Map.copyOf(installedVersions);
        this.rules = rules;
    }

    /**
     * report is the finished plan; reportPath is where it was actually written, which may carry a
     * numeric suffix; packPath is null unless a pack was exported.
     */
    public record Result(PackConversionPlan report, Path reportPath, Path packPath) {
    }

    /**
     * Produces one report per call and, when export is true and no error was recorded, a new zip
     * named after the source stem. Per-file problems are recorded on the plan instead of being
     * thrown, so a single run lists every issue in the pack.
     */
    public Result convert(Path source, Path outputDirectory, boolean export) throws IOException {
        // The real path resolves symlinks so that the containment checks compare actual locations.
        Path realSource = source.toRealPath();
        // Writing the output inside a source directory would make the generated zip and report
        // part of the pack being read; this first check runs on the lexical path before anything
        // is created.
        if (Files.isDirectory(realSource) && outputDirectory.toAbsolutePath().normalize().startsWith(realSource)) {
            throw new IOException("Conversion output must be outside the source gun pack");
        }
        PackConversionPlan plan = new PackConversionPlan(source.getFileName().toString());
        plan.rulesSource = rules.source();
        var generated = new TreeMap<String, byte[]>();
        // Strips only a trailing .zip in any case, so MyPack.ZIP gives the stem MyPack and the
        // outputs MyPack-universal.zip and MyPack-universal.report.json.
        String stem = source.getFileName().toString().replaceFirst("(?i)\\.zip$", "");
        Files.createDirectories(outputDirectory);
        // Repeated after createDirectories, because only now can toRealPath resolve the output
        // directory and catch a symlink that points back into the source.
        if (Files.isDirectory(realSource) && outputDirectory.toRealPath().startsWith(realSource)) {
            throw new IOException("Conversion output resolves inside the source gun pack");
        }
        Path reportPath = outputDirectory.resolve(stem + "-universal.report.json");
        Path packPath = outputDirectory.resolve(stem + "-universal.zip");
        // An existing pack is never overwritten; the run stops before reading the source, but a
        // report is still written explaining why.
        if (export && Files.exists(packPath)) {
            plan.error("", "$", "OUTPUT_EXISTS", "Output already exists: " + packPath.getFileName());
            return finish(plan, reportPath, null);
        }
        try (GunPackInput input = new GunPackInput(source)) {
            plan.baseFiles = input.files.size();
            // A missing or unreadable gunpack.meta.json throws here and lands in the outer catch
            // as a PACK_INPUT error.
            JsonObject meta = readObject(required(input, "gunpack.meta.json"));
            Set<String> existingOverlays = prepareMetadata(meta, input, plan);
            // Metadata errors skip per-file conversion entirely, but the report is still produced
            // below with those errors.
            if (!plan.hasErrors()) {
                for (var entry : input.files.entrySet()) {
                    String name = entry.getKey();
                    // Files inside overlay directories the pack already declares are left out of
                    // conversion; they are copied to the output unchanged by writePack.
                    if (name.equals("gunpack.meta.json") || existingOverlays.contains(name.split("/", 2)[0])) {
                        continue;
                    }
                    if (name.startsWith(OVERLAY + "/")) {
                        plan.error(name, "$", "OVERLAY_CONFLICT", "Target overlay directory already exists");
                        continue;
                    }
                    try {
                        plan.beginFile(name);
                        String target = targetPath(name);
                        if (!target.equals(name) && input.files.containsKey(target)) {
                            throw fail("$", "OUTPUT_COLLISION", "Both old and new resource paths exist: " + target);
                        }
                        convertFile(name, entry.getValue(), generated, plan);
                        // Counted only after convertFile returns without throwing, so recipes that
                        // fail are not included in convertedRecipes.
                        if (isLegacyRecipe(name)) {
                            plan.convertedRecipes++;
                        }
                    } catch (MigrationException e) {
                        // Recipe failures are recorded through skipRecipe rather than error,
                        // except for path collisions, which are always recorded as errors.
                        if (isLegacyRecipe(name) && !e.code.equals("OUTPUT_COLLISION")) {
                            plan.skipRecipe(name, e.path, e.code, e.getMessage());
                        } else {
                            plan.error(name, e.path, e.code, e.getMessage());
                        }
                    } catch (Exception e) {
                        if (isLegacyRecipe(name)) {
                            plan.skipRecipe(name, "$", "INVALID_DATA", message(e));
                        } else {
                            plan.error(name, "$", "INVALID_DATA", message(e));
                        }
                    }
                }
            }
            // When no file needed an overlay copy, the overlay entry appended last by
            // prepareMetadata is removed again, and the whole overlays object too if that entry
            // was its only one, so the output declares no empty overlay.
            if (generated.isEmpty() && !plan.hasErrors()) {
                JsonObject overlays = meta.getAsJsonObject("overlays");
                JsonArray entries = overlays.getAsJsonArray("entries");
                entries.remove(entries.size() - 1);
                if (entries.isEmpty()) {
                    meta.remove("overlays");
                }
            }
            plan.overlayFiles = generated.size();
            plan.generatedFiles.addAll(generated.keySet());
            // The flag is true only when every file converted and passed the codec validations
            // without a recorded error.
            plan.targetFormatValidated = !plan.hasErrors();
            if (export && !plan.hasErrors()) {
                // Reached only when exporting with a clean plan; writePack throws on a name clash
                // between generated and source files, and that throw is caught below as
                // PACK_INPUT.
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
     * Validates the pack metadata, records conflicts on the plan, and then edits meta in place: it
     * widens the minecraft dependency and appends the compat overlay entry as the last entry.
     * Returns the directories of overlays the pack already declared, which convert excludes from
     * conversion.
     */
    private Set<String> prepareMetadata(JsonObject meta, GunPackInput input, PackConversionPlan plan) throws Exception {
        // A missing or blank namespace throws instead of recording an error, so convert's outer
        // catch reports it as PACK_INPUT.
        if (!meta.has("namespace") || meta.get("namespace").getAsString().isBlank()) {
            throw new IllegalArgumentException("Missing gun pack name in namespace metadata");
        }
        // A namespace that fails the class_2960.method_20209 check is kept as it is with a warning
        // and does not stop the conversion.
        if (!class_2960.method_20209(meta.get("namespace").getAsString())) {
            plan.warn("gunpack.meta.json", "$.namespace", "PACK_NAME_LABEL", "Preserved legacy pack name; resource namespaces are validated independently");
        }
        var existing = new HashSet<String>();
        if (meta.has("overlays")) {
            PackMeta parsed = GSON.fromJson(meta, PackMeta.class);
            GunPackOverlayResolver.resolve(parsed, "1.20.1");
            for (PackMeta.OverlayEntry overlay : parsed.getOverlays().entries()) {
                existing.add(overlay.directory());
                // An overlay already using the compat directory name, or one whose minecraft range
                // matches 1.21.1, would clash with the overlay this conversion adds.
                if (overlay.directory().equals(OVERLAY) || GunPackOverlayResolver.matches(overlay.minecraft(), "1.21.1")) {
                    plan.error("gunpack.meta.json", "$.overlays", "OVERLAY_CONFLICT", "Pack already has a 1.21.1 overlay; refusing to overwrite it");
                }
            }
        }
        // Catches files stored under the compat directory even when no metadata overlay entry
        // declares them.
        if (input.files.keySet().stream().anyMatch(name -> name.startsWith(OVERLAY + "/"))) {
            plan.error("gunpack.meta.json", "$.overlays", "OVERLAY_CONFLICT", "Target overlay directory already exists");
        }
        if (meta.has("overlays")) {
            PackMeta parsed = GSON.fromJson(meta, PackMeta.class);
            // A non-empty result means some overlays already apply on 1.20.1, so the base files
            // read here would not be what 1.20.1 actually loads.
            if (!GunPackOverlayResolver.resolve(parsed, "1.20.1").isEmpty()) {
                plan.error("gunpack.meta.json", "$.overlays", "SOURCE_OVERLAY", "Flatten 1.20.1 overlays before converting this pack");
            }
        }
        JsonObject dependencies = meta.has("dependencies") ? meta.getAsJsonObject("dependencies") : new JsonObject();
        for (var dependency : dependencies.entrySet()) {
            // The minecraft dependency must already cover 1.20.1; it is checked here and then
            // replaced below instead of being tested against the installed versions.
            if (dependency.getKey().equals("minecraft")) {
                if (!GunPackOverlayResolver.matches(dependency.getValue().getAsString(), "1.20.1")) {
                    plan.error("gunpack.meta.json", "$.dependencies.minecraft", "SOURCE_VERSION", "Pack does not declare support for 1.20.1");
                }
                continue;
            }
            String installed = installedVersions.get(dependency.getKey());
            // The pack's range string is passed through VersionConverter.toString before parsing,
            // and a missing installed version counts the same as one outside the range.
            VersionPredicate range = VersionPredicate.parse(VersionConverter.toString(dependency.getValue().getAsString()));
            if (installed == null || !range.test(Version.parse(installed))) {
                plan.error("gunpack.meta.json", "$.dependencies." + dependency.getKey(), "DEPENDENCY", "Dependency is unavailable or incompatible on 1.21.1");
            }
        }
        // Written after the checks, so the exported metadata declares both 1.20.1 and 1.21.1
        // whatever minecraft range the source gave.
        dependencies.addProperty("minecraft", "[1.20.1],[1.21.1]");
        meta.add("dependencies", dependencies);
        JsonObject overlays = meta.has("overlays") ? meta.getAsJsonObject("overlays") : new JsonObject();
        JsonArray entries = overlays.has("entries") ? overlays.getAsJsonArray("entries") : new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("directory", OVERLAY);
        entry.addProperty("minecraft", "[1.21.1]");
        // Appended last on purpose: convert removes entries.size() - 1 when no overlay files are
        // generated, relying on this entry being the final one.
        entries.add(entry);
        overlays.add("entries", entries);
        meta.add("overlays", overlays);
        return existing;
    }

    /**
     * Adds at most one overlay file for the given source file under its targetPath. Non-JSON files
     * are only scanned or relocated; JSON under data/ is rewritten by directory, and JSON under
     * assets/ is only checked for an nbt field. A file that keeps its path and content adds
     * nothing, since the base copy already serves it.
     */
    private void convertFile(String name, GunPackInput.Opener source, Map<String, byte[]> generated, PackConversionPlan plan) throws IOException {
        String target = targetPath(name);
        if (!name.endsWith(".json")) {
            // Scripts are kept as they are, but a call to getTag or getOrCreateTag, or an item id
            // directly followed by an opening brace, marks old NBT usage that cannot be converted
            // automatically.
            if (name.endsWith(".lua") || name.endsWith(".js")) {
                String script = new String(readLimited(source), StandardCharsets.UTF_8);
                if (Pattern.compile("[.:](?:getTag|getOrCreateTag)\\s*\\(|[a-z0-9_.-]+:[a-z0-9_./-]+\\{").matcher(script).find()) {
                    throw fail("$", "SCRIPT_API", "Script uses old item NBT APIs or commands and requires manual migration");
                }
                plan.warn(name, "$", "SCRIPT_PRESERVED", "Script copied unchanged; review cross-version API compatibility in game");
            }
            // Non-JSON files in renamed data directories are copied into the overlay under the new
            // path, after the same check for item{...} or tag:{...} command syntax.
            if (!target.equals(name)) {
                byte[] bytes = readLimited(source);
                String text = new String(bytes, StandardCharsets.UTF_8);
                if (Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+\\{|\\b(tag|SelectedItem)\\s*:\\s*\\{").matcher(text).find()) {
                    throw fail("$", "COMMAND_SYNTAX", "Old item NBT command syntax requires manual migration");
                }
                putGenerated(generated, target, bytes);
            }
            return;
        }
        if (!name.startsWith("data/") && !name.startsWith("assets/")) {
            return;
        }
        // With a limit of 4, data/ns/recipes/a/b.json splits into data, ns, recipes and a/b.json,
        // so segments[2] is the resource directory and local is that directory joined with the
        // rest.
        String[] segments = name.split("/", 4);
        if (segments.length < 4) {
            return;
        }
        String local = segments[2] + "/" + segments[3];
        // Only these data directories are converted; the data/blocks/ exception matches files such
        // as data/tacz/data/blocks/x.json, where the third segment is itself named data.
        if (name.startsWith("data/") && !Set.of("recipes", "loot_tables", "tacz_loot_injectors", "tags", "advancements", "predicates", "item_modifiers").contains(segments[2]) && !local.startsWith("data/blocks/")) {
            return;
        }
        JsonElement original;
        // The whole file is read under the size limit first, so a huge file fails before any
        // parsing.
        try (InputStream stream = source.open(); JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(readLimited(stream)), StandardCharsets.UTF_8))) {
            original = JsonParser.parseReader(reader);
            try {
                // JsonParser.parseReader stops after the first value; anything after it is kept in
                // the base file and only reported. If peeking at what follows throws, the trailing
                // content is malformed, which gets the same warning.
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    plan.warn(name, "$", "TRAILING_JSON_CONTENT", "Trailing source content preserved; only the first JSON value is used, as by the legacy loader");
                }
            } catch (IOException ignored) {
                plan.warn(name, "$", "TRAILING_JSON_CONTENT", "Trailing source content preserved; only the first JSON value is used, as by the legacy loader");
            }
        }
        // Edits go to a copy so that the equality check at the end can tell whether anything
        // changed.
        JsonElement converted = original.deepCopy();
        if (name.startsWith("data/")) {
            if (segments[2].equals("recipes")) {
                convertRecipe(converted.getAsJsonObject(), plan);
            } else if (local.startsWith("data/blocks/")) {
                convertTabs(converted.getAsJsonObject(), plan);
            } else if (segments[2].equals("loot_tables") || segments[2].equals("tacz_loot_injectors")) {
                convertOldPredicates(converted, "$", plan);
                convertLoot(converted, null, "$", plan);
                // Loot tables and loot injectors are first stripped of old item predicates, then
                // have their loot functions rewritten, and are finally checked against a codec.
                ConversionValidation.validate(class_52.field_50021, items.ops(), converted, plan, "$");
            } else if (segments[2].equals("tags")) {
                convertTagFile(converted.getAsJsonObject(), plan);
            } else if (segments[2].equals("advancements")) {
                JsonObject advancement = converted.getAsJsonObject();
                // An advancement's display icon is an item stack and is upgraded on its own,
                // before the generic predicate conversion that walks the whole tree.
                if (advancement.has("display") && advancement.getAsJsonObject("display").has("icon")) {
                    JsonObject display = advancement.getAsJsonObject("display");
                    display.add("icon", items.upgrade(display.getAsJsonObject("icon"), plan, "$.display.icon"));
                    plan.converted("$.display.icon", "upgrade_item_stack");
                }
                convertOldPredicates(converted, "$", plan);
                ConversionValidation.validate(class_161.field_47179, items.ops(), converted, plan, "$");
            } else if (segments[2].equals("predicates")) {
                convertOldPredicates(converted, "$", plan);
                ConversionValidation.validate(class_5341.field_51809, items.ops(), converted, plan, "$");
            } else if (segments[2].equals("item_modifiers")) {
                convertOldPredicates(converted, "$", plan);
                // An item modifier file may be one function or an array of them; wrapping it as
                // the functions list of an object lets convertLoot's function handling apply, and
                // the unwrapped result is always an array, even for a single source object.
                JsonObject wrapper = new JsonObject();
                JsonArray functions = converted.isJsonArray() ? converted.getAsJsonArray() : new JsonArray();
                if (!converted.isJsonArray()) {
                    functions.add(converted);
                }
                wrapper.add("functions", functions);
                convertLoot(wrapper, null, "$", plan);
                converted = wrapper.get("functions");
                ConversionValidation.validate(class_131.field_50023, items.ops(), converted, plan, "$");
            }
            // Load conditions are converted after the type-specific pass; for recipes
            // convertRecipe has already moved them, so this call finds no source key and returns.
            if (converted.isJsonObject()) {
                convertConditions(converted.getAsJsonObject(), "$", plan);
            }
            // Runs last so that anything still carrying a forge: key or a forge: type, condition
            // or function value fails the file.
            rejectUnconvertedForge(converted, "$");
        } else if (containsField(converted, "nbt")) {
            // Client assets are not rewritten; any nbt key at any depth stops the file because no
            // generic adapter exists for it.
            throw fail("$", "CLIENT_ITEM_ADAPTER", "Client resource contains NBT; its field requires a schema-specific adapter");
        }
        // Either a relocation or a content change is enough to emit the file; for example an
        // unchanged tag file under tags/items/ is still copied to tags/item/.
        if (!target.equals(name) || !converted.equals(original)) {
            putGenerated(generated, target, GSON.toJson(converted).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Rewrites a recipe in place, first its load conditions and then its ingredients and result,
     * and ends with codec validation. TACZ gun smith table recipes and vanilla serializers are
     * handled; every other type fails.
     */
    private void convertRecipe(JsonObject recipe, PackConversionPlan plan) {
        if (!recipe.has("type")) {
            throw fail("$.type", "RECIPE_TYPE", "Recipe is missing its type");
        }
        String type = recipe.get("type").getAsString();
        convertConditions(recipe, "$", plan);
        if (type.equals("tacz:gun_smith_table_crafting")) {
            // A missing materials array makes this getAsJsonArray return null, and the loop then
            // throws, which convert records as invalid data.
            JsonArray materials = recipe.getAsJsonArray("materials");
            for (int i = 0; i < materials.size(); i++) {
                JsonObject material = materials.get(i).getAsJsonObject();
                normalizeLegacyCount(material, "$.materials[" + i + "].count", plan);
                material.add("item", ingredient(material.get("item"), "$.materials[" + i + "].item", plan));
            }
            JsonObject result = recipe.getAsJsonObject("result");
            if (!result.has("type")) {
                throw fail("$.result.type", "RESULT_TYPE", "TACZ recipe result is missing its type");
            }
            String resultType = result.get("type").getAsString();
            // Custom results hold a full item stack under item, which is upgraded like any other
            // stack; an outer nbt field beside it is dropped with a warning.
            if (resultType.equals("custom")) {
                result.add("item", items.upgrade(result.getAsJsonObject("item"), plan, "$.result.item"));
                plan.converted("$.result.item", "upgrade_item_stack");
                if (result.remove("nbt") != null) {
                    plan.warn("", "$.result.nbt", "IGNORED_LEGACY_FIELD", "Removed outer custom-result NBT which 1.20.1 did not apply");
                }
            } else if (Set.of("gun", "ammo", "attachment").contains(resultType)) {
                normalizeLegacyCount(result, "$.result.count", plan);
                if (result.has("components")) {
                    throw fail("$.result.components", "SOURCE_COMPONENTS", "Source recipe already contains 1.21.1 component data");
                }
                // Typed results store their NBT next to the type, so it is upgraded against a
                // fixed item id for each result type; attachment and any other matching type use
                // tacz:attachment.
                if (result.has("nbt")) {
                    String itemId = switch (resultType) {
                        case "gun" -> "tacz:modern_kinetic_gun";
                        case "ammo" -> "tacz:ammo";
                        default -> "tacz:attachment";
                    };
                    result.add("components", items.upgradeComponents(itemId, result.remove("nbt"), plan, "$.result"));
                    plan.converted("$.result.components", "upgrade_typed_result_components");
                }
            } else {
                throw fail("$.result.type", "RESULT_TYPE", "Unknown TACZ recipe result type: " + resultType);
            }
            ConversionValidation.validate(TableRecipe.CODEC.codec(), items.ops(), recipe, plan, "$");
        } else if (VANILLA_RECIPES.contains(type) || type.startsWith("minecraft:crafting_special_")) {
            if (recipe.has("key")) {
                JsonObject key = recipe.getAsJsonObject("key");
                // Iterates a copy of the key set because key.add replaces each entry while
                // looping.
                for (String symbol : new ArrayList<>(key.keySet())) {
                    key.add(symbol, ingredient(key.get(symbol), "$.key." + symbol, plan));
                }
            }
            if (recipe.has("ingredients")) {
                JsonArray array = recipe.getAsJsonArray("ingredients");
                for (int i = 0; i < array.size(); i++) {
                    array.set(i, ingredient(array.get(i), "$.ingredients[" + i + "]", plan));
                }
            }
            // Single-ingredient fields of cooking, stonecutting and smithing recipes; the ones a
            // recipe lacks are skipped.
            for (String field : List.of("ingredient", "template", "base", "addition")) {
                if (recipe.has(field)) {
                    recipe.add(field, ingredient(recipe.get(field), "$." + field, plan));
                }
            }
            if (recipe.has("result")) {
                JsonElement result = recipe.get("result");
                // Older results may be a bare id string; for example "minecraft:stone" becomes
                // {"item":"minecraft:stone"} before the upgrade. Any other result shape starts
                // from an empty object.
                JsonObject oldItem = result.isJsonObject() ? result.getAsJsonObject() : new JsonObject();
                if (result.isJsonPrimitive()) {
                    oldItem.addProperty("item", result.getAsString());
                }
                recipe.add("result", items.upgrade(oldItem, plan, "$.result"));
                plan.converted("$.result", "upgrade_item_stack");
            }
            ConversionValidation.validate(class_1860.field_47319, items.ops(), recipe, plan, "$");
        } else {
            throw fail("$.type", "RECIPE_ADAPTER", "Recipe serializer requires an adapter: " + type);
        }
    }

    /**
     * Returns a converted copy of an ingredient. Arrays are converted element by element; objects
     * have their Forge ingredient type mapped to a Fabric custom ingredient, then a tag rule
     * applied, then are validated. A value that is neither array nor object makes getAsJsonObject
     * throw.
     */
    private JsonElement ingredient(JsonElement input, String path, PackConversionPlan plan) {
        // Null means the field itself is absent; callers pass the result of a get, so a missing
        // key or symbol ends here.
        if (input == null) {
            throw fail(path, "INGREDIENT", "Missing ingredient");
        }
        if (input.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (int i = 0; i < input.getAsJsonArray().size(); i++) {
                out.add(ingredient(input.getAsJsonArray().get(i), path + "[" + i + "]", plan));
            }
            return out;
        }
        JsonObject object = input.getAsJsonObject().deepCopy();
        // An object without type is treated as a plain item or tag ingredient.
        String type = object.has("type") ? object.get("type").getAsString() : "minecraft:item";
        if (type.equals("forge:nbt")) {
            throw fail(path, "STRICT_NBT", "Strict Forge share-tag matching has no verified component equivalent");
        }
        if (type.equals("forge:partial_nbt")) {
            // The partial NBT predicate is upgraded before the output is built, so vanilla keys or
            // malformed attachments fail the ingredient instead of being written.
            class_2487 nbt = upgradeCustomPredicate(LegacyItemStackUpgrader.readNbt(object.get("nbt")), path + ".nbt", 0);
            JsonObject out = new JsonObject();
            out.addProperty(FABRIC_TYPE, "tacz:nbt");
            JsonArray accepted = new JsonArray();
            if (object.has("item")) {
                accepted.add(object.get("item"));
            } else if (object.has("items")) {
                // The items array is reused as is; only the single item case is wrapped into a new
                // array.
                accepted = object.getAsJsonArray("items");
            } else {
                throw fail(path, "INGREDIENT_ITEMS", "Missing item/items for partial NBT ingredient");
            }
            out.add("items", accepted);
            // The stored nbt is the upgraded compound's string form, and partial is always true
            // because this branch only handles partial matching.
            out.addProperty("nbt", nbt.toString());
            out.addProperty("partial", true);
            object = out;
            plan.converted(path, "convert_partial_nbt_predicate");
        } else if (type.equals("forge:intersection")) {
            object.remove("type");
            object.addProperty(FABRIC_TYPE, "fabric:all");
            // The children list is removed and re-added under ingredients, each child converted by
            // the same method, so nested Forge types are handled recursively.
            JsonArray children = object.has("children") ? object.remove("children").getAsJsonArray() : new JsonArray();
            for (int i = 0; i < children.size(); i++) {
                children.set(i, ingredient(children.get(i), path + ".children[" + i + "]", plan));
            }
            object.add("ingredients", children);
            plan.converted(path, "convert_intersection_to_fabric_all");
        } else if (type.equals("forge:difference")) {
            object.remove("type");
            object.addProperty(FABRIC_TYPE, "fabric:difference");
            // Only base and subtracted are converted; when either is missing, the codec validation
            // below reports it.
            for (String field : List.of("base", "subtracted")) {
                if (object.has(field)) {
                    object.add(field, ingredient(object.get(field), path + "." + field, plan));
                }
            }
            plan.converted(path, "convert_difference_to_fabric_difference");
        } else if (!type.equals("minecraft:item")) {
            throw fail(path + ".type", "INGREDIENT_ADAPTER", "Ingredient requires an adapter: " + type);
        }
        // Also applies to children produced by the branches above, since they return through here.
        // For example, tag a:b with a rule giving tag c:d becomes {"tag":"c:d"}.
        if (object.has("tag")) {
            String before = object.get("tag").getAsString();
            PackConversionRules.Rule rule = rule(before, path + ".tag", plan);
            if (rule != null) {
                object.remove("tag");
                if (rule.tag() != null) {
                    object.addProperty("tag", rule.tag());
                } else if (rule.item() != null) {
                    object.remove("type");
                    object.addProperty("item", rule.item());
                    plan.warn("", path, "TAG_ITEM_FALLBACK", "Mapped " + before + " to the single item " + rule.item());
                } else {
                    object.remove("type");
                    object.addProperty(FABRIC_TYPE, "fabric:all");
                    JsonArray children = new JsonArray();
                    for (String tag : rule.allOf()) {
                        JsonObject child = new JsonObject();
                        child.addProperty("tag", tag);
                        children.add(child);
                    }
                    object.add("ingredients", children);
                }
                plan.converted(path + ".tag", "apply_item_tag_rule");
            }
        }
        ConversionValidation.validate(class_1856.field_46095, items.ops(), object, plan, path);
        return object;
    }

    /**
     * Block tab icons are legacy item stacks; every entry of tabs must be an object with an icon
     * object, otherwise the getAs calls throw and the file fails.
     */
    private void convertTabs(JsonObject block, PackConversionPlan plan) {
        if (!block.has("tabs")) {
            return;
        }
        JsonArray tabs = block.getAsJsonArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            JsonObject entry = tabs.get(i).getAsJsonObject();
            entry.add("icon", items.upgrade(entry.getAsJsonObject("icon"), plan, "$.tabs[" + i + "].icon"));
            plan.converted("$.tabs[" + i + "].icon", "upgrade_item_stack");
        }
    }

    /**
     * Counts below 1 are raised to 1, keeping the legacy minimum; a count of 0 becomes 1 and is
     * recorded as converted.
     */
    private static void normalizeLegacyCount(JsonObject object, String path, PackConversionPlan plan) {
        if (object.has("count") && object.get("count").getAsInt() < 1) {
            object.addProperty("count", 1);
            plan.converted(path, "preserve_legacy_minimum_count");
        }
    }

    /**
     * Walks a loot tree recursively, rewriting every functions array it meets. inheritedItem
     * carries the name of the nearest enclosing minecraft:item entry down to nested functions, so
     * set_nbt can upgrade its tag against the right item.
     */
    private void convertLoot(JsonElement element, String inheritedItem, String path, PackConversionPlan plan) {
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                convertLoot(element.getAsJsonArray().get(i), inheritedItem, path + "[" + i + "]", plan);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            String item = inheritedItem;
            if (object.has("type") && object.get("type").getAsString().equals("minecraft:item") && object.has("name")) {
                item = object.get("name").getAsString();
            }
            // Iterates a copy because functions arrays are replaced while walking the object.
            for (String key : new ArrayList<>(object.keySet())) {
                if (key.equals("functions")) {
                    JsonArray converted = new JsonArray();
                    for (JsonElement function : object.getAsJsonArray(key)) {
                        JsonObject fn = function.getAsJsonObject();
                        String functionType = fn.get("function").getAsString();
                        if (functionType.equals("minecraft:set_nbt")) {
                            class_2487 oldTag = LegacyItemStackUpgrader.readNbt(fn.get("tag"));
                            // Vanilla keys such as Damage or display would need mapping onto
                            // specific components, which is not attempted here.
                            if (oldTag.method_10541().stream().anyMatch(VANILLA_NBT::contains)) {
                                throw fail(path + ".functions", "LOOT_NBT_SEMANTICS", "set_nbt with vanilla fields requires a context-preserving component adapter");
                            }
                            // With no enclosing item entry, minecraft:stick is the item the tag is
                            // upgraded against.
                            JsonObject components = items.upgradeComponents(item == null ? "minecraft:stick" : item, fn.get("tag"), plan, path + ".functions");
                            // The legacy tag is split into two functions: set_components for
                            // everything except custom data, and set_custom_data for the custom
                            // part; only the non-empty parts are emitted, in that order.
                            JsonElement custom = components.remove("minecraft:custom_data");
                            if (!components.isEmpty()) {
                                JsonObject output = fn.deepCopy();
                                output.remove("tag");
                                output.addProperty("function", "minecraft:set_components");
                                output.add("components", components);
                                converted.add(output);
                            }
                            if (custom != null) {
                                JsonObject output = fn.deepCopy();
                                output.addProperty("function", "minecraft:set_custom_data");
                                output.add("tag", custom);
                                converted.add(output);
                            }
                            plan.converted(path + ".functions", "convert_custom_nbt_loot_function");
                        } else if (functionType.equals("minecraft:copy_nbt")) {
                            throw fail(path, "LOOT_FUNCTION", "copy_nbt requires a component-aware adapter");
                        } else {
                            // Other functions are walked too, so nested conditions or entries
                            // inside them are handled, and are then kept in their original
                            // position.
                            convertLoot(fn, item, path + ".functions", plan);
                            converted.add(fn);
                        }
                    }
                    object.add(key, converted);
                } else {
                    convertLoot(object.get(key), item, path + "." + key, plan);
                }
            }
        }
    }

    /**
     * Key under which converted conditions are stored, and the Fabric custom-ingredient type key
     * used by ingredient().
     */
    private static final String FABRIC_TYPE = "fabric:type";
    private static final String FABRIC_KEY = "fabric:load_conditions";
    /**
     * Checked in this order; convertConditions converts the first one present.
     */
    private static final List<String> SOURCE_KEYS = List.of("forge:conditions", "neoforge:conditions");
    private static final List<String> SOURCE_PREFIXES = List.of("neoforge:", "forge:");
    /**
     * Condition names after the loader prefix is stripped; convertCondition has a case for each of
     * them.
     */
    private static final Set<String> SUPPORTED = Set.of("mod_loaded", "item_exists", "tag_empty", "not", "or", "and", "true", "false");

    /**
     * Moves the source load conditions array to the Fabric key, converting each condition in
     * place, and validates the list against the Fabric condition codec. Having both a source key
     * and the Fabric key is an error, so existing Fabric conditions are never overwritten.
     */
    private void convertConditions(JsonObject object, String path, PackConversionPlan plan) {
        List<String> present = SOURCE_KEYS.stream().filter(object::has).toList();
        if (present.isEmpty()) {
            return;
        }
        if (object.has(FABRIC_KEY)) {
            throw fail(path, "CONDITIONS", "Source conditions and Fabric conditions are both present");
        }
        String sourceKey = present.getFirst();
        JsonArray conditions = object.remove(sourceKey).getAsJsonArray();
        for (JsonElement condition : conditions) {
            convertCondition(condition.getAsJsonObject(), path + "." + sourceKey, plan);
        }
        object.add(FABRIC_KEY, conditions);
        ConversionValidation.validate(ResourceCondition.CODEC.listOf(), items.ops(), conditions, plan, path + "." + FABRIC_KEY);
    }

    /**
     * Returns the condition name without its neoforge: or forge: prefix, or null when the type has
     * neither, so convertCondition rejects vanilla or unknown types.
     */
    private static String localName(String type) {
        for (String prefix : SOURCE_PREFIXES) {
            if (type.startsWith(prefix)) {
                return type.substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Rewrites one condition object in place into its Fabric form; the nested ones under not, and
     * and or are handled recursively. For example {"type":"forge:mod_loaded","modid":"jei"}
     * becomes {"type":"fabric:all_mods_loaded","values":["jei"]}.
     */
    private void convertCondition(JsonObject condition, String path, PackConversionPlan plan) {
        String type = condition.get("type").getAsString();
        String name = localName(type);
        if (name == null || !SUPPORTED.contains(name)) {
            throw fail(path, "CONDITION_ADAPTER", "Condition requires an adapter: " + type);
        }
        switch (name) {
            case "mod_loaded" -> {
                String modid = condition.get("modid").getAsString();
                // Conditions on the forge or neoforge mod id depend on the loader itself and have
                // no Fabric meaning.
                if (!modid.equals("forge") && !modid.equals("neoforge")) {
                    condition.remove("modid");
                    condition.addProperty("type", "fabric:all_mods_loaded");
                    condition.add("values", array(modid));
                } else {
                    throw fail(path + ".modid", "LOADER_CONDITION", "Loader-specific condition requires manual migration");
                }
            }
            case "item_exists" -> {
                String item = condition.get("item").getAsString();
                condition.remove("item");
                condition.addProperty("type", "fabric:registry_contains");
                condition.addProperty("registry", "minecraft:item");
                condition.add("values", array(item));
            }
            case "tag_empty" -> {
                String id = condition.get("tag").getAsString();
                PackConversionRules.Rule rule = rule(id, path + ".tag", plan);
                JsonObject inner = new JsonObject();
                // A tag is empty when it is not populated, so the result is a fabric:not around
                // tags_populated. When the rule maps the tag to a single item, existence of that
                // item is checked instead.
                if (rule == null || rule.tag() != null) {
                    inner.addProperty("type", "fabric:tags_populated");
                    inner.addProperty("registry", "minecraft:item");
                    inner.add("values", array(rule == null ? id : rule.tag()));
                } else {
                    inner.addProperty("type", "fabric:registry_contains");
                    inner.addProperty("registry", "minecraft:item");
                    inner.add("values", array(fallbackItem(rule, id, path + ".tag", plan)));
                }
                // Every field, tag and type included, is cleared before the not wrapper is
                // written, so no old key remains.
                new ArrayList<>(condition.keySet()).forEach(condition::remove);
                condition.addProperty("type", "fabric:not");
                condition.add("value", inner);
            }
            case "not" -> {
                condition.addProperty("type", "fabric:not");
                if (condition.has("value")) {
                    convertCondition(condition.getAsJsonObject("value"), path + ".value", plan);
                }
            }
            case "and", "or" -> {
                condition.addProperty("type", "fabric:" + name);
                // Forge lists operands under children; they move to values unless values already
                // exists, and each operand is converted recursively.
                if (condition.has("children") && !condition.has("values")) {
                    condition.add("values", condition.remove("children"));
                }
                if (condition.has("values")) {
                    for (JsonElement child : condition.getAsJsonArray("values")) {
                        convertCondition(child.getAsJsonObject(), path + ".values", plan);
                    }
                }
            }
            case "true" -> condition.addProperty("type", "fabric:true");
            // Written as not(true), building false from the true condition.
            case "false" -> {
                JsonObject t = new JsonObject();
                t.addProperty("type", "fabric:true");
                condition.addProperty("type", "fabric:not");
                condition.add("value", t);
            }
        }
    }

    private static JsonArray array(String value) {
        JsonArray values = new JsonArray();
        values.add(value);
        return values;
    }

    /**
     * Rewrites each entry of a tag's values list, both bare strings and objects with an id,
     * through tagReference; a missing values array is an error.
     */
    private void convertTagFile(JsonObject object, PackConversionPlan plan) {
        JsonArray values = object.getAsJsonArray("values");
        if (values == null) {
            throw fail("$.values", "TAG_VALUES", "Tag file is missing values");
        }
        for (int i = 0; i < values.size(); i++) {
            JsonElement entry = values.get(i);
            String path = "$.values[" + i + "]";
            if (entry.isJsonPrimitive()) {
                values.set(i, new JsonPrimitive(tagReference(entry.getAsString(), path, plan)));
            } else {
                JsonObject reference = entry.getAsJsonObject();
                reference.addProperty("id", tagReference(reference.get("id").getAsString(), path + ".id", plan));
            }
        }
    }

    /**
     * Returns the reference to write into a tag file. Plain ids are passed to
     * class_2960.method_60654 and kept; #-prefixed tag ids go through the rules. With a rule
     * mapping tag x:y to tag z:w, #x:y becomes #z:w, and a rule without a tag yields a single item
     * id.
     */
    private String tagReference(String value, String path, PackConversionPlan plan) {
        if (!value.startsWith("#")) {
            class_2960.method_60654(value);
            return value;
        }
        String id = value.substring(1);
        PackConversionRules.Rule rule = rule(id, path, plan);
        if (rule == null) {
            return value;
        }
        if (rule.tag() != null) {
            return "#" + rule.tag();
        }
        return fallbackItem(rule, id, path, plan);
    }

    /**
     * Passes the id to class_2960.method_60654 before looking it up, and warns when an unmapped
     * forge: tag is kept, since it may still exist at runtime.
     */
    private PackConversionRules.Rule rule(String id, String path, PackConversionPlan plan) {
        class_2960.method_60654(id);
        PackConversionRules.Rule rule = rules.get(id);
        if (rule == null && id.startsWith("forge:")) {
            plan.warn("", path, "UNMAPPED_TAG", "Preserved tag without a mapping; it may be supplied by an optional mod or datapack: " + id);
        }
        return rule;
    }

    /**
     * Picks the rule's item, or else its fallbackItem; a context that needs one value cannot
     * express a multi-tag rule without one, so that case fails.
     */
    private static String fallbackItem(PackConversionRules.Rule rule, String id, String path, PackConversionPlan plan) {
        String item = rule.item() != null ? rule.item() : rule.fallbackItem();
        if (item == null) {
            throw fail(path, "TAG_REFERENCE", "This context requires a single tag or an explicit fallback_item: " + id);
        }
        plan.warn("", path, "TAG_ITEM_FALLBACK", "Mapped " + id + " to the single item " + item);
        return item;
    }

    private static boolean isLegacyRecipe(String name) {
        // Matches recipes under the old plural directory only, for example
        // data/tacz/recipes/ak47.json; files already under recipe/ do not count.
        return name.matches("data/[^/]+/recipes/.+\\.json");
    }

    /**
     * Maps a pack-relative path to its 1.21.1 location. A limit of 5 keeps the tail intact:
     * data/tacz/recipes/gun/ak.json becomes data/tacz/recipe/gun/ak.json, and
     * data/minecraft/tags/items/x.json becomes data/minecraft/tags/item/x.json. Paths outside
     * data/ or with fewer than four parts are returned unchanged.
     */
    public static String targetPath(String source) {
        String[] parts = source.split("/", 5);
        if (parts.length < 4 || !parts[0].equals("data")) {
            return source;
        }
        parts[2] = DIRECTORIES.getOrDefault(parts[2], parts[2]);
        // A tag file directly under tags/ has only four parts and so no subfolder to rename.
        if (parts[2].equals("tags") && parts.length == 5) {
            parts[3] = TAG_DIRECTORIES.getOrDefault(parts[3], parts[3]);
        }
        return String.join("/", parts);
    }

    /**
     * Walks any JSON tree; objects with both nbt and items are item predicates whose NBT moves to
     * a custom_data predicate. Afterwards every field is checked for legacy predicate keys and
     * recursed into, except components values, which are already in the new format.
     */
    private static void convertOldPredicates(JsonElement json, String path, PackConversionPlan plan) {
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                convertOldPredicates(json.getAsJsonArray().get(i), path + "[" + i + "]", plan);
            }
            return;
        }
        if (!json.isJsonObject()) {
            return;
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("nbt") && object.has("items")) {
            class_2487 nbt = LegacyItemStackUpgrader.readNbt(object.get("nbt"));
            // An empty compound would only test that a tag exists, which custom data matching does
            // not express.
            if (nbt.method_33133()) {
                throw fail(path + ".nbt", "VANILLA_PREDICATE", "Empty legacy NBT presence tests require a dedicated adapter");
            }
            nbt = upgradeCustomPredicate(nbt, path + ".nbt", 0);
            JsonObject predicates = object.has("predicates") ? object.getAsJsonObject("predicates") : new JsonObject();
            if (predicates.has("minecraft:custom_data")) {
                throw fail(path, "PREDICATE_CONFLICT", "Both old and new custom-data predicates are present");
            }
            // The upgraded compound is stored in string form under the minecraft:custom_data
            // predicate.
            predicates.addProperty("minecraft:custom_data", nbt.toString());
            object.remove("nbt");
            object.add("predicates", predicates);
            plan.converted(path + ".nbt", "convert_custom_data_item_predicate");
        }
        for (var field : json.getAsJsonObject().entrySet()) {
            // Tag and enchantments are allowed on objects with a function key, since loot
            // functions use those names; on other objects they are legacy predicate fields. An nbt
            // field left here belongs to an object without items.
            if (Set.of("nbt", "durability", "potion", "stored_enchantments").contains(field.getKey())
                    || Set.of("tag", "enchantments").contains(field.getKey()) && !json.getAsJsonObject().has("function")) {
                throw fail(path + "." + field.getKey(), "VANILLA_PREDICATE", "Legacy item predicate requires a component-aware adapter");
            }
            if (!field.getKey().equals("components")) {
                convertOldPredicates(field.getValue(), path + "." + field.getKey(), plan);
            }
        }
    }

    /**
     * Converts a legacy NBT predicate: keys other than attachment keys are kept as they are, while
     * each embedded attachment stack gets its id, Count and tag fields rewritten to id, count and
     * components with custom data. Nested attachment tags recurse with depth plus one, so nesting
     * deeper than 16 levels fails.
     */
    private static class_2487 upgradeCustomPredicate(class_2487 input, String path, int depth) {
        if (depth > 16) {
            throw fail(path, "NBT_PREDICATE", "Embedded predicate nesting exceeds 16 levels");
        }
        class_2487 output = input.method_10553();
        for (String key : input.method_10541()) {
            // Checked before the attachment test, so a vanilla key fails even alongside supported
            // keys.
            if (VANILLA_NBT.contains(key)) {
                throw fail(path + "." + key, "NBT_PREDICATE", "Vanilla component fields require a dedicated predicate adapter");
            }
            if (!EMBEDDED_ATTACHMENTS.contains(key)) {
                continue;
            }
            if (!input.method_10573(key, 10)) {
                throw fail(path + "." + key, "NBT_PREDICATE", "Attachment predicate must be a compound");
            }
            class_2487 oldStack = input.method_10562(key);
            class_2487 newStack = new class_2487();
            for (String field : oldStack.method_10541()) {
                switch (field) {
                    case "id" -> {
                        if (!oldStack.method_10573(field, 8)) {
                            throw fail(path, "NBT_PREDICATE", "Attachment ID must be a string");
                        }
                        class_2960.method_60654(oldStack.method_10558(field));
                        newStack.method_10582("id", oldStack.method_10558(field));
                    }
                    case "Count" -> {
                        if (oldStack.method_10573(field, 99)) {
                            newStack.method_10569("count", oldStack.method_10550(field));
                        } else {
                            throw fail(path, "NBT_PREDICATE", "Attachment Count must be numeric");
                        }
                    }
                    case "tag" -> {
                        // An empty or non-compound tag would only test presence, which is rejected
                        // as in convertOldPredicates; otherwise it becomes custom data, upgraded
                        // recursively.
                        if (oldStack.method_10573(field, 10) && !oldStack.method_10562(field).method_33133()) {
                            class_2487 components = new class_2487();
                            components.method_10566("minecraft:custom_data", upgradeCustomPredicate(oldStack.method_10562(field), path + "." + key + ".tag", depth + 1));
                            newStack.method_10566("components", components);
                        } else {
                            throw fail(path, "NBT_PREDICATE", "Attachment NBT presence tests require a dedicated adapter");
                        }
                    }
                    default -> throw fail(path + "." + key + "." + field, "NBT_PREDICATE", "Unsupported legacy attachment predicate field");
                }
            }
            // Replaces the legacy attachment compound in the output; keys that reach this point
            // passed every field check above.
            output.method_10566(key, newStack);
        }
        return output;
    }

    /**
     * Final check on converted data files: throws at the first object key starting with forge:, or
     * the first type, condition or function string value starting with forge:, searching depth
     * first.
     */
    private static void rejectUnconvertedForge(JsonElement json, String path) {
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                rejectUnconvertedForge(json.getAsJsonArray().get(i), path + "[" + i + "]");
            }
        } else if (json.isJsonObject()) {
            for (var field : json.getAsJsonObject().entrySet()) {
                if (field.getKey().startsWith("forge:") || Set.of("type", "condition", "function").contains(field.getKey()) && field.getValue().isJsonPrimitive() && field.getValue().getAsString().startsWith("forge:")) {
                    throw fail(path + "." + field.getKey(), "FORGE_ADAPTER", "Unconverted Forge data requires an adapter");
                }
                rejectUnconvertedForge(field.getValue(), path + "." + field.getKey());
            }
        }
    }

    /**
     * Depth-first search for key as an object field at any depth in arrays and objects; primitives
     * never match.
     */
    private static boolean containsField(JsonElement json, String key) {
        if (json.isJsonArray()) {
            for (JsonElement child : json.getAsJsonArray()) {
                if (containsField(child, key)) {
                    return true;
                }
            }
        } else if (json.isJsonObject()) {
            if (json.getAsJsonObject().has(key)) {
                return true;
            }
            for (JsonElement child : json.getAsJsonObject().asMap().values()) {
                if (containsField(child, key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores under the overlay prefix, so data/a/recipe/x.json is stored as
     * compat_1_21_1/data/a/recipe/x.json; a second source file mapping to the same target fails
     * with OUTPUT_COLLISION.
     */
    private static void putGenerated(Map<String, byte[]> generated, String target, byte[] bytes) {
        if (generated.putIfAbsent(OVERLAY + "/" + target, bytes) != null) {
            throw fail("$", "OUTPUT_COLLISION", "Multiple source files map to " + target);
        }
    }

    private static GunPackInput.Opener required(GunPackInput input, String name) throws IOException {
        var opener = input.files.get(name);
        if (opener == null) {
            throw new IOException("Missing " + name + " at pack root");
        }
        return opener;
    }

    private static JsonObject readObject(GunPackInput.Opener source) throws IOException {
        return JsonParser.parseString(new String(readLimited(source), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Opens the entry, reads it under the size limit, and closes the stream even when the limit is
     * exceeded.
     */
    private static byte[] readLimited(GunPackInput.Opener source) throws IOException {
        try (InputStream stream = source.open()) {
            return readLimited(stream);
        }
    }

    private static byte[] readLimited(InputStream source) throws IOException {
        // Asking for one byte more than the limit is how an oversized file is told apart from one
        // of exactly the limit without reading it all.
        byte[] bytes = source.readNBytes(MAX_JSON_BYTES + 1);
        if (bytes.length > MAX_JSON_BYTES) {
            throw new IOException("Data file exceeds 16 MiB conversion limit");
        }
        return bytes;
    }

    /**
     * Writes the exported pack: every source entry in the input's iteration order, with the
     * metadata replaced by the edited JSON, followed by the generated overlay files in sorted
     * order. Entry times are zeroed so that equal inputs give equal archives.
     */
    private static void writePack(GunPackInput input, JsonObject meta, Map<String, byte[]> generated, Path output) throws IOException {
        // Generated names already carry the overlay prefix, so a clash here means the source has
        // files under that prefix.
        for (String name : generated.keySet()) {
            if (input.files.containsKey(name)) {
                throw new IOException("Generated file conflicts with source: " + name);
            }
        }
        // Writing to a temporary file in the same directory and moving it afterwards means a
        // failed run never leaves a partial pack at the final name.
        Path temporary = Files.createTempFile(output.getParent(), ".universal-", ".zip.tmp");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temporary))) {
                for (var entry : input.files.entrySet()) {
                    ZipEntry file = new ZipEntry(entry.getKey());
                    file.setTime(0L);
                    zip.putNextEntry(file);
                    if (entry.getKey().equals("gunpack.meta.json")) {
                        zip.write(GSON.toJson(meta).getBytes(StandardCharsets.UTF_8));
                    } else {
                        try (InputStream stream = entry.getValue().open()) {
                            stream.transferTo(zip);
                        }
                    }
                    zip.closeEntry();
                }
                for (var entry : generated.entrySet()) {
                    ZipEntry file = new ZipEntry(entry.getKey());
                    file.setTime(0L);
                    zip.putNextEntry(file);
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            // Without REPLACE_EXISTING this move fails if the output appeared after the check in
            // convert, instead of replacing it.
            Files.move(temporary, output);
        } finally {
            // After a successful move the temporary file no longer exists and this does nothing;
            // on failure it removes the partial archive.
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * Finalizes the plan and writes it as JSON under a free name; pack is returned as given, so
     * callers see null when nothing was exported.
     */
    private static Result finish(PackConversionPlan plan, Path report, Path pack) throws IOException {
        plan.finish();
        Path destination = report;
        int sequence = 1;
        // Never overwrite an earlier report; append a counter until the name is free
        while (Files.exists(destination)) {
            // For example, when x-universal.report.json exists the next try is
            // x-universal.report-1.json, then -2, and so on.
            destination = report.resolveSibling(report.getFileName().toString().replace(".json", "-" + sequence++ + ".json"));
        }
        // CREATE_NEW makes the write fail if another process created the same name after the
        // existence check, instead of overwriting it.
        Files.writeString(destination, GSON.toJson(plan), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        return new Result(plan, destination, pack);
    }

    /**
     * Some exceptions carry no message; the class's simple name is used so the report entry is
     * never empty.
     */
    private static String message(Exception e) {
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    }

    /**
     * Returns rather than throws, so that call sites write throw fail(...) and the compiler sees
     * each branch end.
     */
    private static MigrationException fail(String path, String code, String message) {
        return new MigrationException(path, code, message);
    }

    /**
     * Carries a JSON path and a report code along with the message, so convert can record where in
     * a file the problem was; as an IllegalArgumentException it passes through the lambdas and
     * codec calls without being declared.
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
}
