/*
 * On each client resource reload, reads every gun pack asset type into its own map. It reads them
 * from one combined resource manager and publishes each map by swapping a volatile field, so the
 * getters always see a whole map from some reload. Models, attachment, variant, slot adapter and
 * ammo displays are stored here. Particles and poly meshes go into their own registries, and baked
 * gun displays go to ClientIndexManager. The client indexes are rebuilt at the very end, because
 * ClientAttachmentIndex looks its display up through INSTANCE and needs the new display maps to be
 * published first.
 */
package com.tacz.guns.client.resource;

import cn.syvenia.tacz.compat.meshloader.core.PolyMeshSupport;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.client.animation.AnimationController;
import com.tacz.guns.api.client.animation.ObjectAnimationChannel;
import com.tacz.guns.api.client.animation.statemachine.LuaAnimationStateMachine;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.particle.bedrock.particle.resource.ParticleDefinitionLoader;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.pojo.PackInfo;
import com.tacz.guns.client.resource.pojo.animation.bedrock.ParticleEffectKeyframes;
import com.tacz.guns.client.resource.pojo.display.SoundData;
import com.tacz.guns.client.resource.pojo.display.attachment.AttachmentDisplay;
import com.tacz.guns.client.resource.pojo.display.gun.GunDisplay;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.serialize.ParticleEffectKeyframesSerializer;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.GunPackLoader;
import com.tacz.guns.resource.manager.CommonDataManager;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The client assets of the gun packs, read on each client resource reload from the resource packs
 * and, above them, the gun packs in the game folder's tacz/ (as CommonAssetsManager reads their
 * data): bedrock models (assets/<ns>/bedrock_models/<name>.json is <ns>:<name>), the displays of
 * attachments, attachment variants and slot adapters (assets/<ns>/display/attachments,
 * display/attachment_variants and display/slot_adapters), the ammo displays (display/ammo), the gun displays (display/guns, baked
 * into the client index with the animations of the file they name in animations), the particle
 * effects (particles), the poly meshes of the geo models (geo) and each namespace's pack info
 * (assets/<ns>/gunpack_info.json). A file that fails to read, parse or bake is logged and left out;
 * the top-most pack's file wins. The client indexes are then built again from these displays.
 */
@Environment(EnvType.CLIENT)
public final class ClientAssetsManager {
    /**
     * The reload listener added in register calls this instance's reload.
     */
    public static final ClientAssetsManager INSTANCE = new ClientAssetsManager();
    private static final String PACK_INFO = "gunpack_info.json";
    /**
     * Used only for the particle_effects block of each animation, so particle keyframes use their
     * own serializer.
     */
    private static final Gson ANIMATION_GSON = new GsonBuilder()
            .registerTypeAdapter(ParticleEffectKeyframes.class, new ParticleEffectKeyframesSerializer()).create();
    /**
     * The shared common Gson setup plus a SoundData deserializer, used only for the gun display
     * files.
     */
    private static final Gson DISPLAY_GSON = CommonAssetsManager.GSON.newBuilder()
            .registerTypeAdapter(SoundData.class, new SoundData.Deserializer()).create();

    /**
     * Each field starts empty, so a getter returns null before the first reload, and each reload
     * replaces the whole map rather than editing it.
     */
    private volatile Map<Identifier, BedrockModelPOJO> bedrockModels = Map.of();
    private volatile Map<Identifier, AttachmentDisplay> attachmentDisplays = Map.of();
    private volatile Map<Identifier, AttachmentDisplay> attachmentVariantDisplays = Map.of();
    private volatile Map<Identifier, AttachmentDisplay> slotAdapterDisplays = Map.of();
    private volatile Map<Identifier, ClientAmmoIndex> ammoDisplays = Map.of();
    private volatile Map<String, PackInfo> packInfos = Map.of();
    /**
     * Raised once for each reload that gets past the finally block without throwing.
     */
    private volatile long packInfoReloadVersion;

    private ClientAssetsManager() {
    }

    /** Loads the gun packs' assets on every client resource reload (game start and resource pack changes). */
    public static void register() {
        // The cast picks the ResourceManagerReloadListener form, whose single method is
        // reload(ResourceManager).
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "gun_pack_assets"),
                (ResourceManagerReloadListener) INSTANCE::reload);
    }

    public void reload(ResourceManager manager) {
        // These gun packs are opened for this reload only, and the finally block closes each of
        // them even if reading throws.
        List<PackResources> gunPacks = GunPackLoader.INSTANCE.openPacks(PackType.CLIENT_RESOURCES);
        try {
            // The game's packs come first and the gun packs are appended after them, so a gun pack
            // file overrides a resource pack file with the same path.
            List<PackResources> packs = new ArrayList<>(manager.listPacks().toList());
            packs.addAll(gunPacks);
            ResourceManager all = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs);
            // Each read drops any file that fails to parse, so one bad model never blocks the
            // rest.
            bedrockModels = read(all, "bedrock_models", json -> BedrockModelPOJO.fromJson(json.getAsJsonObject()));
            // The same display function serves all three attachment-like folders, and it calls
            // init on each parsed display.
            attachmentDisplays = read(all, "display/attachments", ClientAssetsManager::display);
            attachmentVariantDisplays = read(all, "display/attachment_variants", ClientAssetsManager::display);
            slotAdapterDisplays = read(all, "display/slot_adapters", ClientAssetsManager::display);
            ammoDisplays = read(all, "display/ammo", json -> CommonAssetsManager.GSON.fromJson(json, ClientAmmoIndex.class));
            ParticleDefinitionLoader particles = ParticleDefinitionLoader.getInstance();
            // Cleared first so that definitions from packs that are gone do not stay loaded; parse
            // logs each bad particle file under its resource id.
            particles.clear();
            all.listResources("particles", file -> file.getPath().endsWith(".json"))
                    .forEach((file, resource) -> parse(file.toString(), resource, particles::load));
            // Meshes are cleared and registered again under PolyMeshSupport.toGeoPath of each file
            // id, so removed geo files disappear.
            PolyMeshSupport.clear();
            read(all, "geo", PolyMeshSupport::read).forEach((id, mesh) -> PolyMeshSupport.register(PolyMeshSupport.toGeoPath(id), mesh));
            // Animations are read before the gun displays because each display looks up its
            // animation file by id in this map.
            Map<Identifier, Map<String, AnimationController.Animation>> animations = read(all, "animations", ClientAssetsManager::animations);
            Map<Identifier, GunDisplayInstance> gunDisplays = new LinkedHashMap<>();
            // A display that parses but fails to bake is logged and left out here, and the other
            // displays still load.
            read(all, "display/guns", json -> DISPLAY_GSON.fromJson(json, GunDisplay.class)).forEach((id, display) -> {
                try {
                    // Bakes the rig that is neither LOD nor external; GunDisplayInstance bakes
                    // those two later on the asset loader threads.
                    Pair<BedrockGunModel, Identifier> rig = GunRigBaker.bake(display, false, false);
                    // Null when the display names no animation or when the named file failed to
                    // load, and then the display gets no state machine.
                    Map<String, AnimationController.Animation> clips = display.getAnimation() == null ? null : animations.get(display.getAnimation());
                    LuaAnimationStateMachine<GunAnimationStateContext> stateMachine = null;
                    if (clips != null) {
                        // Each display gets its own controller and state context, even when two
                        // displays name the same animation file and so share its clip objects.
                        AnimationController controller = new AnimationController();
                        clips.forEach(controller::addAnimation);
                        stateMachine = new LuaAnimationStateMachine<>(controller, new GunAnimationStateContext());
                    }
                    gunDisplays.put(id, new GunDisplayInstance(id, display, rig.getLeft(), rig.getRight(), stateMachine));
                } catch (RuntimeException e) {
                    GunMod.LOGGER.error("Failed to bake gun display {}: {}", id, e.getMessage());
                }
            });
            // Replacing the displays makes earlier GunDisplayInstances fail their current-display
            // check, so their pending LOD or external bakes are treated as stale.
            ClientIndexManager.setGunDisplays(gunDisplays);
            GunMod.LOGGER.info("Loaded {} gun displays", gunDisplays.size());
            Map<String, PackInfo> infos = new LinkedHashMap<>();
            // getResource returns the top-most pack's file for each namespace; a namespace whose
            // info fails to parse is left out of the map.
            for (String namespace : all.getNamespaces()) {
                all.getResource(Identifier.fromNamespaceAndPath(namespace, PACK_INFO)).ifPresent(resource -> {
                    PackInfo info = parse(namespace + ":" + PACK_INFO, resource, json -> CommonAssetsManager.GSON.fromJson(json, PackInfo.class));
                    if (info != null) {
                        infos.put(namespace, info);
                    }
                });
            }
            packInfos = Collections.unmodifiableMap(infos);
        } finally {
            // If anything here throws, the maps already swapped stay new, the rest stay old, and
            // the version and indexes are not updated.
            gunPacks.forEach(PackResources::close);
        }
        packInfoReloadVersion++;
        GunMod.LOGGER.info("Loaded gun pack assets: {} models, {} attachment, {} variant and {} slot adapter displays", bedrockModels.size(),
                attachmentDisplays.size(), attachmentVariantDisplays.size(), slotAdapterDisplays.size());
        // Must come after the display maps are published, because building an attachment index
        // reads getAttachmentDisplay.
        ClientIndexManager.reload();
    }

    @Nullable
    public BedrockModelPOJO getBedrockModelPOJO(Identifier id) {
        return bedrockModels.get(id);
    }

    @Nullable
    public AttachmentDisplay getAttachmentDisplay(Identifier id) {
        return attachmentDisplays.get(id);
    }

    @Nullable
    public AttachmentDisplay getAttachmentVariantDisplay(Identifier id) {
        return attachmentVariantDisplays.get(id);
    }

    @Nullable
    public AttachmentDisplay getSlotAdapterDisplay(Identifier id) {
        return slotAdapterDisplays.get(id);
    }

    @Nullable
    public ClientAmmoIndex getAmmoDisplay(Identifier id) {
        return ammoDisplays.get(id);
    }

    @Nullable
    public PackInfo getPackInfo(String namespace) {
        return packInfos.get(namespace);
    }

    /** Counts the reloads, so views built from the pack info know when they are stale. */
    public long getPackInfoReloadVersion() {
        // A view stores the value it was built at and rebuilds when this number differs.
        return packInfoReloadVersion;
    }

    private static AttachmentDisplay display(JsonElement json) {
        // init runs once on each display before its map is published, so readers only ever see
        // initialised displays.
        AttachmentDisplay display = CommonAssetsManager.GSON.fromJson(json, AttachmentDisplay.class);
        display.init();
        return display;
    }

    /** A bedrock animation file's animations by name: each one's length, bone channels and particle keyframes. */
    private static Map<String, AnimationController.Animation> animations(JsonElement json) {
        // Keeps the file's order. A file without an "animations" object makes getAsJsonObject
        // return null and throw, so parse logs the whole file and leaves it out.
        Map<String, AnimationController.Animation> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().getAsJsonObject("animations").entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            // When particle_effects is absent, Gson gives null for a null element, so the
            // animation has no particle channel.
            ParticleEffectKeyframes particles = ANIMATION_GSON.fromJson(animation.get("particle_effects"), ParticleEffectKeyframes.class);
            // When animation_length is missing the length is 0.
            double length = animation.has("animation_length") ? animation.get("animation_length").getAsDouble() : 0;
            Map<String, AnimationController.Bone> bones = new LinkedHashMap<>();
            if (animation.has("bones")) {
                for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    // A bone without rotation, position or scale gets a null channel for that
                    // part.
                    bones.put(bone.getKey(), new AnimationController.Bone(channel(channels.get("rotation")),
                            channel(channels.get("position")), channel(channels.get("scale"))));
                }
            }
            result.put(entry.getKey(), new AnimationController.Animation(length, bones, particles == null ? null : particles.channel()));
        }
        return result;
    }

    /** A bone channel: one value for the whole animation, or values by keyframe time, each a value or {"pre", "post", "lerp_mode"}. */
    @Nullable
    private static ObjectAnimationChannel channel(@Nullable JsonElement json) {
        // A null channel means the bone does not animate that property.
        if (json == null) return null;
        List<ObjectAnimationChannel.Keyframe> frames = new ArrayList<>();
        if (!json.isJsonObject()) {
            // A plain value such as [0, 90, 0] becomes one linear keyframe at time 0, with the
            // same vector before and after it.
            frames.add(new ObjectAnimationChannel.Keyframe(0, vector(json), vector(json), false));
            return new ObjectAnimationChannel(frames);
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            // Keys are times in seconds, such as "0.25". A key that is not a number throws, and
            // the whole animation file is dropped.
            double time = Double.parseDouble(entry.getKey());
            if (entry.getValue().isJsonObject()) {
                JsonObject frame = entry.getValue().getAsJsonObject();
                // Each side falls back to the other, so {"post": [1, 2, 3]} gives pre = post = (1,
                // 2, 3). With neither side present, vector gets null and the file is dropped.
                JsonElement pre = frame.has("pre") ? frame.get("pre") : frame.get("post");
                JsonElement post = frame.has("post") ? frame.get("post") : frame.get("pre");
                // Only a lerp_mode of exactly "catmullrom" turns on smooth interpolation; any
                // other value is linear.
                frames.add(new ObjectAnimationChannel.Keyframe(time, vector(pre), vector(post),
                        frame.has("lerp_mode") && frame.get("lerp_mode").getAsString().equals("catmullrom")));
            } else {
                frames.add(new ObjectAnimationChannel.Keyframe(time, vector(entry.getValue()), vector(entry.getValue()), false));
            }
        }
        return new ObjectAnimationChannel(frames);
    }

    /** [x, y, z], or one number for all three. */
    private static Vector3f vector(JsonElement json) {
        // A single number fills all three axes, so 2 becomes (2, 2, 2).
        if (!json.isJsonArray()) return new Vector3f(json.getAsFloat());
        JsonArray values = json.getAsJsonArray();
        // An array shorter than three throws and the file is dropped; extra elements are ignored.
        return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
    }

    private static <T> Map<Identifier, T> read(ResourceManager manager, String directory, Function<JsonElement, T> parser) {
        Map<Identifier, T> result = new LinkedHashMap<>();
        manager.listResources(directory, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
            // A file whose id cannot be made from its path is skipped without being parsed.
            Identifier id = CommonDataManager.fileId(file, directory);
            T value = id == null ? null : parse(file.toString(), resource, parser);
            if (value != null) {
                result.put(id, value);
            }
        });
        // Keeps listResources order and stays unmodifiable, so the published maps cannot change
        // after the swap.
        return Collections.unmodifiableMap(result);
    }

    @Nullable
    private static <T> T parse(String name, Resource resource, Function<JsonElement, T> parser) {
        // Any exception from reading or from the parser is logged with the file name and gives
        // null. The reader is closed either way.
        try (Reader reader = resource.openAsReader()) {
            return parser.apply(JsonParser.parseReader(reader));
        } catch (Exception e) {
            GunMod.LOGGER.error("Failed to load gun pack asset {}: {}", name, e.getMessage());
            return null;
        }
    }
}
