/*
 * Routes every kind of gun pack data to its own CommonDataManager, one per DataType, kept in a
 * fixed list. On the server, a reload listener creates the static instance at the first data
 * reload and reloads that same object on each later reload. Each manager reads its folder in list
 * order, and the raw JSON that each one kept is then gathered into networkCache for syncing.
 * fromNetwork fills an instance from such a synced map instead. get() prefers the static server
 * instance, so clearInstance has to run before a client of a remote server sees synced data.
 */
package com.tacz.guns.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.tacz.guns.GunMod;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonAttachmentVariantIndex;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.index.CommonSlotAdapterIndex;
import com.tacz.guns.resource.manager.AttachmentDataManager;
import com.tacz.guns.resource.manager.CommonDataManager;
import com.tacz.guns.resource.manager.GunDataManager;
import com.tacz.guns.resource.manager.GunIndexManager;
import com.tacz.guns.resource.network.CommonNetworkCache;
import com.tacz.guns.resource.network.DataType;
import com.tacz.guns.resource.pojo.AmmoIndexPOJO;
import com.tacz.guns.resource.pojo.AttachmentIndexPOJO;
import com.tacz.guns.resource.pojo.AttachmentVariantIndexPOJO;
import com.tacz.guns.resource.pojo.BlockIndexPOJO;
import com.tacz.guns.resource.pojo.GunIndexPOJO;
import com.tacz.guns.resource.pojo.SlotAdapterIndexPOJO;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.attachment.SlotAdapterData;
import com.tacz.guns.resource.pojo.data.attachment.VariantData;
import com.tacz.guns.resource.pojo.data.block.BlockData;
import com.tacz.guns.resource.pojo.data.gun.BuiltInAttachment;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.recipe.TableRecipe;
import com.tacz.guns.resource.serialize.BuiltInAttachmentSerializer;
import com.tacz.guns.util.AttachmentTagLayers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * The gun pack data of one side: tags, data files and the indexes built from them, loaded by a
 * data reload from the data packs and the gun packs in the game folder's tacz/ (server), or from
 * what the server synced (CommonNetworkCache, on a client of a remote server).
 */
public final class CommonAssetsManager {
    /**
     * One Gson shared by all managers, so identifiers, built-in attachments and the six index
     * types parse the same way in every data file.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Identifier.class, new TypeAdapter<Identifier>() {
                @Override
                public void write(JsonWriter out, Identifier value) throws IOException {
                    // A null id is written as JSON null, the mirror of the null check in read.
                    out.value(value == null ? null : value.toString());
                }

                // Invalid ids read as null.
                @Override
                public Identifier read(JsonReader in) throws IOException {
                    // A JSON null has to be consumed with nextNull before returning; otherwise the
                    // reader would stay on that token and the next read would fail.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return Identifier.tryParse(in.nextString());
                }
            })
            .registerTypeAdapter(BuiltInAttachment.class, new BuiltInAttachmentSerializer())
            .registerTypeAdapter(CommonGunIndex.class, index(GunIndexPOJO.class, CommonGunIndex::getInstance))
            .registerTypeAdapter(CommonAmmoIndex.class, index(AmmoIndexPOJO.class, CommonAmmoIndex::getInstance))
            .registerTypeAdapter(CommonAttachmentIndex.class, index(AttachmentIndexPOJO.class, CommonAttachmentIndex::getInstance))
            .registerTypeAdapter(CommonBlockIndex.class, index(BlockIndexPOJO.class, CommonBlockIndex::getInstance))
            .registerTypeAdapter(CommonAttachmentVariantIndex.class, index(AttachmentVariantIndexPOJO.class, CommonAttachmentVariantIndex::getInstance))
            .registerTypeAdapter(CommonSlotAdapterIndex.class, index(SlotAdapterIndexPOJO.class, CommonSlotAdapterIndex::getInstance))
            .create();

    /**
     * Stays null until the first server data reload, and is set back to null by clearInstance.
     */
    @Nullable
    private static CommonAssetsManager INSTANCE;

    /**
     * The two tag managers come from tags(), which merges a tag file across all packs instead of
     * keeping only the top one.
     */
    private final CommonDataManager<String[]> attachmentTags = tags(DataType.ATTACHMENT_TAGS, "tacz_tags/attachments", "AttachmentTagsLoader");
    private final CommonDataManager<String[]> allowAttachmentTags = tags(DataType.ALLOW_ATTACHMENT_TAGS, "tacz_tags/allow_attachments", "AllowAttachmentTagsLoader");
    private final GunDataManager gunData = new GunDataManager();
    private final AttachmentDataManager attachmentData = new AttachmentDataManager();
    private final CommonDataManager<BlockData> blockData = new CommonDataManager<>(DataType.BLOCK_DATA, BlockData.class, GSON, "data/blocks", "BlockDataLoader");
    private final CommonDataManager<VariantData> variantData = new CommonDataManager<>(DataType.ATTACHMENT_VARIANT_DATA, VariantData.class, GSON, "data/attachment_variants", "AttachmentVariantDataLoader");
    private final CommonDataManager<SlotAdapterData> slotAdapterData = new CommonDataManager<>(DataType.SLOT_ADAPTER_DATA, SlotAdapterData.class, GSON, "data/slot_adapters", "SlotAdapterDataLoader");
    /**
     * GunIndexManager and the other manager subclasses take part through the same managers list as
     * the generic ones.
     */
    private final GunIndexManager gunIndex = new GunIndexManager();
    private final CommonDataManager<CommonAmmoIndex> ammoIndex = new CommonDataManager<>(DataType.AMMO_INDEX, CommonAmmoIndex.class, GSON, "index/ammo", "AmmoIndexLoader");
    private final CommonDataManager<CommonAttachmentIndex> attachmentIndex = new CommonDataManager<>(DataType.ATTACHMENT_INDEX, CommonAttachmentIndex.class, GSON, "index/attachments", "AttachmentIndexLoader");
    private final CommonDataManager<CommonBlockIndex> blockIndex = new CommonDataManager<>(DataType.BLOCK_INDEX, CommonBlockIndex.class, GSON, "index/blocks", "BlockIndexLoader");
    private final CommonDataManager<CommonAttachmentVariantIndex> variantIndex = new CommonDataManager<>(DataType.ATTACHMENT_VARIANT_INDEX, CommonAttachmentVariantIndex.class, GSON, "index/attachment_variants", "AttachmentVariantIndexLoader");
    private final CommonDataManager<CommonSlotAdapterIndex> slotAdapterIndex = new CommonDataManager<>(DataType.SLOT_ADAPTER_INDEX, CommonSlotAdapterIndex.class, GSON, "index/slot_adapters", "SlotAdapterIndexLoader");
    /** The gun smith table recipes among the packs' recipe files. */
    private final CommonDataManager<TableRecipe> tableRecipes = new CommonDataManager<>(DataType.TABLE_RECIPE, TableRecipe.class, GSON, "recipe", "TableRecipeLoader") {
        // Gets every JSON file under recipe from the superclass, then keeps only the gun smith
        // table ones.
        @Override
        protected Map<Identifier, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
            Map<Identifier, JsonElement> recipes = super.prepare(manager, profiler);
            // A file stays only if it is a JSON object with a "type" field equal to
            // TableRecipe.TYPE; for example, a plain crafting recipe file with any other type is
            // dropped before parsing.
            recipes.values().removeIf(json -> !json.isJsonObject() || !json.getAsJsonObject().has("type")
                    || !TableRecipe.TYPE.equals(json.getAsJsonObject().get("type").getAsString()));
            return recipes;
        }
    };
    /** In DataType order: what an index looks up is loaded before it. */
    private final List<CommonDataManager<?>> managers = List.of(attachmentTags, allowAttachmentTags, gunData, attachmentData, blockData,
            variantData, slotAdapterData, gunIndex, ammoIndex, attachmentIndex, blockIndex, variantIndex, slotAdapterIndex, tableRecipes);
    /**
     * Empty until reload or fromNetwork runs, so getNetworkCache never returns null.
     */
    private Map<DataType, Map<Identifier, String>> networkCache = Map.of();

    /**
     * This side's data: the server's (also read by the client of an integrated server), else the
     * data the remote server synced.
     */
    public static CommonAssetsManager get() {
        // Reads the static field once, so the null check and the return see the same value even if
        // clearInstance runs in between.
        CommonAssetsManager instance = INSTANCE;
        // With no server instance, falls back to the data that CommonNetworkCache holds.
        return instance != null ? instance : CommonNetworkCache.INSTANCE.getAssets();
    }

    /** Drops the server's data, so that a client of a remote server reads the synced data. */
    public static void clearInstance() {
        // Later calls to get() fall through to CommonNetworkCache until the next server data
        // reload creates a new instance.
        INSTANCE = null;
    }

    /** Loads the gun pack data on every data reload (server start and /reload). */
    public static void register() {
        // Registered for server data, so it runs on each data pack reload and not on client
        // resource reloads.
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "gun_packs"),
                (ResourceManagerReloadListener) manager -> {
                    // The instance is created once and then reused, so objects that read it
                    // through get() keep seeing the same manager across /reload.
                    if (INSTANCE == null) {
                        INSTANCE = new CommonAssetsManager();
                    }
                    // Reloads into that instance.
                    INSTANCE.reload(manager);
                });
    }

    /** Reads the data packs' files, the gun packs of the game folder among them (GunPackRepositorySource). */
    public void reload(ResourceManager manager) {
        // Every manager reloads before any cache entry is taken, in list order, so each index
        // reads data that is already loaded.
        managers.forEach(dataManager -> dataManager.reload(manager));
        // An EnumMap keeps the entries in DataType order, and the unmodifiable wrapper stops
        // callers from changing the kinds that get synced.
        EnumMap<DataType, Map<Identifier, String>> cache = new EnumMap<>(DataType.class);
        managers.forEach(dataManager -> cache.put(dataManager.getType(), dataManager.getNetworkCache()));
        networkCache = Collections.unmodifiableMap(cache);
        // The counts come from the index managers, so they show how many ids were indexed.
        GunMod.LOGGER.info("Loaded gun pack data: {} guns, {} ammo, {} attachments", gunIndex.getAllData().size(),
                ammoIndex.getAllData().size(), attachmentIndex.getAllData().size());
    }

    /** Loads what the server synced, in DataType order; missing kinds load as empty. */
    public void fromNetwork(Map<DataType, Map<Identifier, String>> cache) {
        // A kind the server left out is loaded from an empty map, which clears whatever that
        // manager held before.
        managers.forEach(dataManager -> dataManager.fromNetwork(cache.getOrDefault(dataManager.getType(), Map.of())));
        // The copy starts from EnumMap(Class) and then uses putAll, so an empty incoming map works
        // too; only the outer map is copied here.
        EnumMap<DataType, Map<Identifier, String>> copy = new EnumMap<>(DataType.class);
        copy.putAll(cache);
        networkCache = Collections.unmodifiableMap(copy);
    }

    /** The raw JSON of every loaded file, by kind: what the server syncs to its players. */
    public Map<DataType, Map<Identifier, String>> getNetworkCache() {
        // On the server, this is what reload gathered; after fromNetwork, it is the copied map
        // that was received.
        return networkCache;
    }

    @Nullable
    public GunData getGunData(Identifier id) {
        // The data and index getters below all delegate to their manager and return null for an
        // unknown id.
        return gunData.getData(id);
    }

    @Nullable
    public AttachmentData getAttachmentData(Identifier id) {
        return attachmentData.getData(id);
    }

    @Nullable
    public BlockData getBlockData(Identifier id) {
        return blockData.getData(id);
    }

    @Nullable
    public VariantData getAttachmentVariantData(Identifier id) {
        return variantData.getData(id);
    }

    @Nullable
    public SlotAdapterData getSlotAdapterData(Identifier id) {
        return slotAdapterData.getData(id);
    }

    /** The entries (ids and "#tags") of an attachment tag; empty when there is no such tag. */
    public Set<String> getAttachmentTags(Identifier tagId) {
        // Wraps the manager's raw array through entries, so a missing tag gives an empty set
        // instead of null.
        return entries(attachmentTags.getData(tagId));
    }

    /** The attachments (ids and "#tags") a gun allows; empty when its pack lists none. */
    public Set<String> getAllowAttachmentTags(Identifier gunId) {
        return entries(allowAttachmentTags.getData(gunId));
    }

    @Nullable
    public CommonGunIndex getGunIndex(Identifier id) {
        return gunIndex.getData(id);
    }

    /**
     * The getAll methods return whatever map the manager hands back, with no filtering here.
     */
    public Map<Identifier, CommonGunIndex> getAllGunIndex() {
        return gunIndex.getAllData();
    }

    @Nullable
    public CommonAmmoIndex getAmmoIndex(Identifier id) {
        return ammoIndex.getData(id);
    }

    public Map<Identifier, CommonAmmoIndex> getAllAmmoIndex() {
        return ammoIndex.getAllData();
    }

    @Nullable
    public CommonAttachmentIndex getAttachmentIndex(Identifier id) {
        return attachmentIndex.getData(id);
    }

    public Map<Identifier, CommonAttachmentIndex> getAllAttachmentIndex() {
        return attachmentIndex.getAllData();
    }

    @Nullable
    public CommonBlockIndex getBlockIndex(Identifier id) {
        return blockIndex.getData(id);
    }

    public Map<Identifier, CommonBlockIndex> getAllBlockIndex() {
        return blockIndex.getAllData();
    }

    @Nullable
    public CommonAttachmentVariantIndex getAttachmentVariantIndex(Identifier id) {
        return variantIndex.getData(id);
    }

    public Map<Identifier, CommonAttachmentVariantIndex> getAllAttachmentVariantIndex() {
        return variantIndex.getAllData();
    }

    @Nullable
    public CommonSlotAdapterIndex getSlotAdapterIndex(Identifier id) {
        return slotAdapterIndex.getData(id);
    }

    public Map<Identifier, CommonSlotAdapterIndex> getAllSlotAdapterIndex() {
        return slotAdapterIndex.getAllData();
    }

    public Map<Identifier, TableRecipe> getAllTableRecipes() {
        return tableRecipes.getAllData();
    }

    /**
     * A LinkedHashSet keeps the file's order and drops repeats, so ["a", "#b", "a"] gives {a, #b}.
     * List.of rejects a null element, so a null inside the array throws.
     */
    private static Set<String> entries(@Nullable String[] entries) {
        return entries == null ? Set.of() : Collections.unmodifiableSet(new LinkedHashSet<>(List.of(entries)));
    }

    /**
     * The JSON is first deserialized as the POJO through the context, so the Identifier and other
     * registered adapters apply inside it; the factory then turns the POJO into the index type.
     */
    private static <P, T> JsonDeserializer<T> index(Class<P> pojoClass, Function<P, T> factory) {
        return (json, type, context) -> factory.apply(context.deserialize(json, pojoClass));
    }

    /** A tag file is the union of that file in every pack (AttachmentTagLayers), bottom pack first. */
    private static CommonDataManager<String[]> tags(DataType type, String directory, String name) {
        // Only read is overridden; the rest of the loading follows CommonDataManager.
        return new CommonDataManager<>(type, String[].class, GSON, directory, name) {
            @Override
            protected JsonElement read(Identifier id, List<Resource> stack) throws IOException {
                // Each pack's copy of the file is handed over as an opener (resource::open), in
                // the order of the resource stack, and AttachmentTagLayers.merge receives those
                // openers.
                List<IoSupplier<InputStream>> layers = stack.stream().<IoSupplier<InputStream>>map(resource -> resource::open).toList();
                // try-with-resources closes the reader, and with it the merged stream, once
                // parsing ends or fails.
                try (Reader reader = new InputStreamReader(AttachmentTagLayers.merge(id.toString(), layers), StandardCharsets.UTF_8)) {
                    // The merged text is parsed as one JSON tree, which the manager then turns
                    // into a String array.
                    return JsonParser.parseReader(reader);
                }
            }
        };
    }
}
