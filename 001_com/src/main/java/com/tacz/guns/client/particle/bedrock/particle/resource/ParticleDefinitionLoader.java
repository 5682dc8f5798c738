/*
 * Turns particle effect JSON into immutable definitions and keeps them in one shared map, keyed by
 * the identifier each file declares. load parses and stores, replacing any earlier entry with the
 * same identifier. clear empties the map, and getDefinition reads it. parse reads the description,
 * then each component through a key switch, then curves and events. Every numeric field goes
 * through expr or optionalExpr, so a number, a boolean or a Molang string all become a
 * MolangExpression, with a fallback constant per field when the key is absent.
 */
package com.tacz.guns.client.particle.bedrock.particle.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tacz.guns.GunMod;
import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleCurve;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleDescription;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEvent;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterInitialization;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterLifetime;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterLifetimeEvents;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterLocalSpace;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterRateInstant;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterRateSteady;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterShape;
import com.tacz.guns.client.particle.bedrock.particle.data.component.FPEmitterLocalSpace;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceBillboard;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceLighting;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceTinting;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleExpireIfInBlocks;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleExpireIfNotInBlocks;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialSpeed;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialSpin;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialization;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleLifetimeEvents;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleLifetimeExpression;
import com.tacz.guns.client.particle.bedrock.particle.data.component.motion.ParticleMotionCollision;
import com.tacz.guns.client.particle.bedrock.particle.data.component.motion.ParticleMotionDynamic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Particle effect definitions (Snowstorm JSON) by id. Packs hand their particle files to
 * {@link #load}; the muzzle, animation and event code looks them up with {@link #getDefinition}.
 */
public final class ParticleDefinitionLoader {
    private static final ParticleDefinitionLoader INSTANCE = new ParticleDefinitionLoader();
    /**
     * Keyed by the description identifier, not the file path, so two files that declare the same
     * identifier leave only the one loaded last.
     */
    private final Map<Identifier, ParticleEffectDefinition> definitions = new HashMap<>();

    private ParticleDefinitionLoader() {
    }

    public static ParticleDefinitionLoader getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ParticleEffectDefinition getDefinition(Identifier id) {
        // A null id returns null without touching the map. An unknown id also returns null.
        return id == null ? null : definitions.get(id);
    }

    /** Reads one particle file; it is stored under the identifier its description names. */
    public ParticleEffectDefinition load(JsonElement json) {
        // If the root is not a JSON object, or parse throws, the exception propagates and the map
        // is left unchanged.
        ParticleEffectDefinition definition = parse(json.getAsJsonObject());
        definitions.put(definition.getIdentifier(), definition);
        return definition;
    }

    /**
     * Afterwards every lookup returns null until files are loaded again.
     */
    public void clear() {
        definitions.clear();
    }

    /**
     * The description, its identifier and its basic_render_parameters with material and texture
     * are all required. Only a missing particle_effect gets its own message; a missing nested
     * object or key fails with a NullPointerException because Gson returns null for absent
     * members.
     */
    static ParticleEffectDefinition parse(JsonObject root) {
        JsonObject effect = root.getAsJsonObject("particle_effect");
        if (effect == null) throw new JsonParseException("Missing particle_effect");
        JsonObject description = effect.getAsJsonObject("description");
        Identifier id = Identifier.parse(description.get("identifier").getAsString());
        JsonObject render = description.getAsJsonObject("basic_render_parameters");
        // Example: "particles_alpha" is upper-cased with Locale.ROOT to PARTICLES_ALPHA. A name
        // with no matching constant throws IllegalArgumentException.
        ParticleDescription.Material material = ParticleDescription.Material.valueOf(
                render.get("material").getAsString().toUpperCase(Locale.ROOT));
        // Textures are named without the extension, relative to the effect's namespace.
        String texturePath = render.get("texture").getAsString();
        // Example: with id tacz:flash and texture "textures/particle/flash", the result is
        // tacz:textures/particle/flash.png. A texture that already has a colon keeps its own
        // namespace and gets only the extension.
        Identifier texture = texturePath.contains(":") ? Identifier.parse(texturePath + ".png")
                : Identifier.fromNamespaceAndPath(id.getNamespace(), texturePath + ".png");
        Map<Class<?>, Object> components = new HashMap<>();
        // A missing components block is treated as empty, so such an effect parses with no
        // components.
        JsonObject json = effect.has("components") ? effect.getAsJsonObject("components") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            Object component = component(entry.getKey(), entry.getValue());
            if (component != null) {
                // Keyed by the record's class. The once and looping lifetime keys both produce
                // EmitterLifetime, and all three shape keys produce EmitterShape. If a file has
                // more than one of them, the one that comes later in the file overwrites the
                // earlier one.
                components.put(component.getClass(), component);
            } else {
                // An unrecognised key is logged at debug level and skipped, so the rest of the
                // file still loads.
                GunMod.LOGGER.debug("Particle {}: component {} is not supported", id, entry.getKey());
            }
        }
        List<ParticleCurve> curves = new ArrayList<>();
        if (effect.has("curves")) {
            for (Map.Entry<String, JsonElement> entry : effect.getAsJsonObject("curves").entrySet()) {
                JsonObject curve = entry.getValue().getAsJsonObject();
                JsonArray nodes = curve.getAsJsonArray("nodes");
                // A curve without nodes gets an empty array, and ParticleCurve.evaluate returns 0
                // for it.
                double[] values = new double[nodes == null ? 0 : nodes.size()];
                for (int i = 0; i < values.length; i++) values[i] = nodes.get(i).getAsDouble();
                // The type defaults to linear, and any value other than "catmull_rom" also means
                // linear. A missing input becomes constant 0 and a missing horizontal_range
                // becomes constant 1.
                curves.add(new ParticleCurve(variable(entry.getKey()),
                        "catmull_rom".equals(string(curve, "type", "linear")),
                        expr(curve.get("input")), expr(curve.get("horizontal_range"), 1), values));
            }
        }
        Map<String, ParticleEvent> events = new HashMap<>();
        if (effect.has("events")) {
            for (Map.Entry<String, JsonElement> entry : effect.getAsJsonObject("events").entrySet()) {
                // The event object is parsed recursively. A value that is not an object throws
                // IllegalStateException.
                events.put(entry.getKey(), event(entry.getValue().getAsJsonObject()));
            }
        }
        return new ParticleEffectDefinition(new ParticleDescription(id, material, texture), components, curves, events);
    }

    /**
     * Example: "Variable.Size" is lower-cased to "variable.size" and then stripped to "size";
     * "v.size" also becomes "size". Any other name is only lower-cased, so curve variables are
     * always stored lower-case and without a prefix.
     */
    private static String variable(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.startsWith("variable.") ? lower.substring(9) : lower.startsWith("v.") ? lower.substring(2) : lower;
    }

    /**
     * Each field absent from the JSON stays null. Type and pre_effect_expression are read only
     * inside particle_effect, where the type defaults to "emitter". The effect name is required
     * there.
     */
    private static ParticleEvent event(JsonObject json) {
        MolangExpression expression = json.has("expression") ? expr(json.get("expression")) : null;
        Identifier effect = null;
        String type = null;
        String script = null;
        if (json.has("particle_effect")) {
            JsonObject particle = json.getAsJsonObject("particle_effect");
            effect = Identifier.parse(particle.get("effect").getAsString());
            type = string(particle, "type", "emitter");
            script = string(particle, "pre_effect_expression", null);
        }
        List<ParticleEvent> sequence = new ArrayList<>();
        if (json.has("sequence")) {
            // Each step is parsed by this same method, so sequences can nest to any depth. The
            // list is then copied into an unmodifiable one.
            json.getAsJsonArray("sequence").forEach(step -> sequence.add(event(step.getAsJsonObject())));
        }
        return new ParticleEvent(expression, effect, type, script, List.copyOf(sequence));
    }

    @Nullable
    private static Object component(String key, JsonElement value) {
        // A value that is not an object is replaced by an empty object, so such components get all
        // their defaults. The initial speed and the block lists read the raw value instead.
        JsonObject o = value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
        return switch (key) {
            // Defaults when a key is missing: 10 particles for the instant rate, a spawn rate of 1
            // and at most 50 for the steady rate.
            case "minecraft:emitter_rate_instant" -> new EmitterRateInstant(expr(o.get("num_particles"), 10));
            case "minecraft:emitter_rate_steady" -> new EmitterRateSteady(expr(o.get("spawn_rate"), 1),
                    expr(o.get("max_particles"), 50));
            // The once variant passes a null sleep time, which is what makes
            // EmitterLifetime.looping() return false. The looping variant defaults its sleep time
            // to 0 and its active time to 10.
            case "minecraft:emitter_lifetime_once" -> new EmitterLifetime(expr(o.get("active_time"), 10), null);
            case "minecraft:emitter_lifetime_looping" -> new EmitterLifetime(expr(o.get("active_time"), 10),
                    expr(o.get("sleep_time"), 0));
            case "minecraft:emitter_shape_point" -> shape(EmitterShape.Kind.POINT, o);
            case "minecraft:emitter_shape_sphere" -> shape(EmitterShape.Kind.SPHERE, o);
            case "minecraft:emitter_shape_box" -> shape(EmitterShape.Kind.BOX, o);
            case "minecraft:emitter_initialization" -> new EmitterInitialization(optionalExpr(o.get("creation_expression")),
                    optionalExpr(o.get("per_update_expression")));
            case "minecraft:emitter_local_space" -> new EmitterLocalSpace(bool(o, "position"), bool(o, "rotation"),
                    bool(o, "velocity"));
            case "tacz:fp_emitter_local_space" -> new FPEmitterLocalSpace(bool(o, "position"), bool(o, "rotation"),
                    bool(o, "velocity"), bool(o, "to_world"));
            case "minecraft:emitter_lifetime_events" -> new EmitterLifetimeEvents(names(o.get("creation_event")),
                    names(o.get("expiration_event")));
            case "minecraft:particle_lifetime_expression" -> new ParticleLifetimeExpression(expr(o.get("max_lifetime"), 1),
                    optionalExpr(o.get("expiration_expression")));
            case "minecraft:particle_lifetime_events" -> new ParticleLifetimeEvents(names(o.get("creation_event")),
                    names(o.get("expiration_event")));
            // The value may be a scalar or an array. [1, 2, 3] becomes a velocity vector with a
            // null speed, with missing elements set to 0. A number or a Molang string becomes a
            // speed with a null vector.
            case "minecraft:particle_initial_speed" -> value.isJsonArray()
                    ? new ParticleInitialSpeed(null, vector(value, 0)) : new ParticleInitialSpeed(expr(value), null);
            case "minecraft:particle_initial_spin" -> new ParticleInitialSpin(expr(o.get("rotation"), 0),
                    expr(o.get("rotation_rate"), 0));
            case "minecraft:particle_initialization" -> new ParticleInitialization(optionalExpr(o.get("per_update_expression")),
                    optionalExpr(o.get("per_render_expression")));
            case "minecraft:particle_motion_dynamic" -> new ParticleMotionDynamic(vector(o.get("linear_acceleration"), 0),
                    expr(o.get("linear_drag_coefficient"), 0), expr(o.get("rotation_acceleration"), 0),
                    expr(o.get("rotation_drag_coefficient"), 0));
            case "minecraft:particle_motion_collision" -> collision(o);
            case "minecraft:particle_appearance_billboard" -> billboard(o);
            case "minecraft:particle_appearance_tinting" -> new ParticleAppearanceTinting(color(o.get("color")));
            case "minecraft:particle_appearance_lighting" -> new ParticleAppearanceLighting();
            case "minecraft:particle_expire_if_in_blocks" -> new ParticleExpireIfInBlocks(blocks(value));
            case "minecraft:particle_expire_if_not_in_blocks" -> new ParticleExpireIfNotInBlocks(blocks(value));
            default -> null;
        };
    }

    /**
     * A direction of "inwards" sets the flag, and an array becomes the direction vector. Any other
     * string, or no direction at all, leaves the flag false and the vector null. Radius defaults
     * to 1, and offset and half_dimensions default to 0 on each axis.
     */
    private static EmitterShape shape(EmitterShape.Kind kind, JsonObject o) {
        JsonElement direction = o.get("direction");
        boolean inwards = direction != null && direction.isJsonPrimitive() && "inwards".equals(direction.getAsString());
        MolangExpression[] vector = direction != null && direction.isJsonArray() ? vector(direction, 0) : null;
        return new EmitterShape(kind, vector(o.get("offset"), 0), expr(o.get("radius"), 1),
                vector(o.get("half_dimensions"), 0), bool(o, "surface_only"), inwards, vector);
    }

    /**
     * Events may be an array or a single object, which is wrapped into a one-element array. A
     * primitive is ignored. Each event needs an event name, and min_speed defaults to 2. Drag and
     * restitution default to 0, and radius defaults to 0.1.
     */
    private static ParticleMotionCollision collision(JsonObject o) {
        List<ParticleMotionCollision.CollisionEvent> events = new ArrayList<>();
        JsonElement list = o.get("events");
        if (list != null) {
            JsonArray array = list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
            if (list.isJsonObject()) array.add(list);
            for (JsonElement element : array) {
                JsonObject event = element.getAsJsonObject();
                events.add(new ParticleMotionCollision.CollisionEvent(event.get("event").getAsString(),
                        event.has("min_speed") ? event.get("min_speed").getAsFloat() : 2));
            }
        }
        return new ParticleMotionCollision(optionalExpr(o.get("enabled")), number(o, "collision_drag", 0),
                number(o, "coefficient_of_restitution", 0), number(o, "collision_radius", 0.1f),
                bool(o, "expire_on_contact"), List.copyOf(events));
    }

    /**
     * The facing mode is upper-cased, so "lookat_y" selects LOOKAT_Y; an unknown mode throws
     * IllegalArgumentException. Texture size defaults to 1 by 1, and size defaults to 0.1 on each
     * axis. uv and uv_size stay null when absent, and flipbook stays null without a flipbook
     * block.
     */
    private static ParticleAppearanceBillboard billboard(JsonObject o) {
        ParticleAppearanceBillboard.FaceCameraMode mode = ParticleAppearanceBillboard.FaceCameraMode.valueOf(
                string(o, "facing_camera_mode", "rotate_xyz").toUpperCase(Locale.ROOT));
        JsonObject uv = o.has("uv") ? o.getAsJsonObject("uv") : new JsonObject();
        int width = uv.has("texture_width") ? uv.get("texture_width").getAsInt() : 1;
        int height = uv.has("texture_height") ? uv.get("texture_height").getAsInt() : 1;
        ParticleAppearanceBillboard.Flipbook flipbook = null;
        if (uv.has("flipbook")) {
            JsonObject f = uv.getAsJsonObject("flipbook");
            // Flipbook defaults: base_UV 0, size_UV and step_UV [0, 0], 1 frame per second, max
            // frame 1, no stretching and no looping.
            flipbook = new ParticleAppearanceBillboard.Flipbook(vector(f.get("base_UV"), 0), floats(f.get("size_UV")),
                    floats(f.get("step_UV")), number(f, "frames_per_second", 1), expr(f.get("max_frame"), 1),
                    bool(f, "stretch_to_lifetime"), bool(f, "loop"));
        }
        return new ParticleAppearanceBillboard(vector(o.get("size"), 0.1), mode, width, height,
                uv.has("uv") ? vector(uv.get("uv"), 0) : null, uv.has("uv_size") ? vector(uv.get("uv_size"), 1) : null,
                flipbook);
    }

    /**
     * Example: "#FF8000" gives red 1, green 128/255 ≈ 0.502, blue 0 and alpha 1. "#80FF0000" has
     * more than six digits, so its top byte becomes alpha: 128/255 ≈ 0.502, with red 1 and green
     * and blue 0.
     */
    private static MolangExpression[] color(JsonElement json) {
        if (json != null && json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
            String hex = json.getAsString().substring(1);
            long value = Long.parseLong(hex, 16);
            // #RRGGBB is opaque; #AARRGGBB carries its alpha first.
            float alpha = hex.length() > 6 ? (value >> 24 & 255) / 255f : 1;
            return new MolangExpression[]{MolangExpression.constant((value >> 16 & 255) / 255.0),
                    MolangExpression.constant((value >> 8 & 255) / 255.0), MolangExpression.constant((value & 255) / 255.0),
                    MolangExpression.constant(alpha)};
        }
        // Any other value is read as four channels. An array fills red, green, blue and alpha in
        // order, with missing entries set to 1. A single number or Molang string is used for all
        // four, and an absent color gives opaque white.
        return vector(json, 1, 4);
    }

    /**
     * Each entry is either a string or an object with a name. The ids are normalised through
     * Identifier.parse, so "stone" and "minecraft:stone" count once, and the file order is kept. A
     * value that is not an array gives an empty set.
     */
    private static Set<String> blocks(JsonElement json) {
        Set<String> ids = new LinkedHashSet<>();
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                String id = element.isJsonObject() ? element.getAsJsonObject().get("name").getAsString() : element.getAsString();
                ids.add(Identifier.parse(id).toString());
            }
        }
        return ids;
    }

    /**
     * Accepts one event name or an array of names. An absent key gives an empty list, which
     * callers can iterate without a null check.
     */
    private static List<String> names(@Nullable JsonElement json) {
        List<String> names = new ArrayList<>();
        if (json == null) return names;
        if (json.isJsonArray()) json.getAsJsonArray().forEach(e -> names.add(e.getAsString()));
        else names.add(json.getAsString());
        return names;
    }

    private static MolangExpression[] vector(@Nullable JsonElement json, double fallback) {
        return vector(json, fallback, 3);
    }

    /**
     * A scalar is copied to every slot: 2 becomes [2, 2, 2]. A short array fills the remaining
     * slots with the fallback: [1] with fallback 0 becomes [1, 0, 0]. Null or an object gives the
     * fallback in every slot, and elements beyond size are ignored.
     */
    private static MolangExpression[] vector(@Nullable JsonElement json, double fallback, int size) {
        MolangExpression[] result = new MolangExpression[size];
        for (int i = 0; i < size; i++) {
            JsonElement element = json != null && json.isJsonArray() && i < json.getAsJsonArray().size()
                    ? json.getAsJsonArray().get(i) : json != null && json.isJsonPrimitive() ? json : null;
            result[i] = expr(element, fallback);
        }
        return result;
    }

    /**
     * Always returns two elements. Elements that are missing, or a value that is not an array,
     * give 0, and extra elements are ignored.
     */
    private static float[] floats(@Nullable JsonElement json) {
        float[] result = new float[2];
        if (json != null && json.isJsonArray()) {
            for (int i = 0; i < Math.min(2, json.getAsJsonArray().size()); i++) result[i] = json.getAsJsonArray().get(i).getAsFloat();
        }
        return result;
    }

    private static MolangExpression expr(@Nullable JsonElement json) {
        return expr(json, 0);
    }

    private static MolangExpression expr(@Nullable JsonElement json, double fallback) {
        MolangExpression expression = optionalExpr(json);
        return expression == null ? MolangExpression.constant(fallback) : expression;
    }

    /** A number or a Molang string; null when absent. */
    @Nullable
    private static MolangExpression optionalExpr(@Nullable JsonElement json) {
        // JSON null counts as absent. A number becomes a constant, and a boolean becomes 1 or 0.
        // Anything else is read with getAsString and parsed as Molang, so a quoted "1.5" is parsed
        // rather than treated as a constant.
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) return MolangExpression.constant(json.getAsDouble());
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) return MolangExpression.constant(json.getAsBoolean() ? 1 : 0);
        return MolangExpression.parse(json.getAsString());
    }

    /**
     * An absent key reads as false, which is the default for every flag in the components above.
     */
    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /**
     * The fallback applies only when the key is absent. A value that is present but not a number
     * is not replaced by it.
     */
    private static float number(JsonObject o, String key, float fallback) {
        return o.has(key) ? o.get(key).getAsFloat() : fallback;
    }

    private static String string(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }
}
