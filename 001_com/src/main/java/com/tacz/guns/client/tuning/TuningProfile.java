package com.tacz.guns.client.tuning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * One account's tuning: the base values, and crosshair overrides (HUD rules) per gun type and per
 * single gun. A gun's values are its own override over its type's, over the base.
 */
public final class TuningProfile {
    /** Reads nothing, so a draft over it tells which options have an edit. */
    private static final TuningValues NOTHING = new TuningValues() {
        @Override
        public <T> T get(ForgeConfigSpec.ConfigValue<T> option) {
            return null;
        }
    };

    private final TuningValues seed;
    private final TuningValues.Draft base;
    private final Map<String, TuningValues.Draft> types = new TreeMap<>();
    private final Map<String, TuningValues.Draft> guns = new TreeMap<>();

    TuningProfile(TuningValues seed) {
        this.seed = seed;
        this.base = new TuningValues.Draft(seed);
    }

    public TuningValues.Draft base() {
        return base;
    }

    public Set<String> typeKeys() {
        return types.keySet();
    }

    public Set<String> gunKeys() {
        return guns.keySet();
    }

    /** Whether the rule has an override: the gun's when a gun is given, otherwise the type's. */
    public boolean overrides(@Nullable String type, @Nullable String gun) {
        return gun != null ? guns.containsKey(gun) : type != null && types.containsKey(type);
    }

    /** The values the rule sees: the gun's override over the type's over the base. */
    public TuningValues hud(@Nullable String type, @Nullable String gun) {
        TuningValues values = base;
        if (type != null && types.containsKey(type)) {
            values = layer(values, types.get(type));
        }
        if (gun != null && guns.containsKey(gun)) {
            values = layer(values, guns.get(gun));
        }
        return values;
    }

    /** Adds the draft's edits to the rule's override, creating the override if it has none. */
    public void setHud(@Nullable String type, @Nullable String gun, TuningValues.Draft values) {
        Map<String, TuningValues.Draft> rules = gun != null ? guns : types;
        String key = gun != null ? gun : type;
        if (key != null) {
            rules.computeIfAbsent(key, k -> new TuningValues.Draft()).merge(values);
        }
    }

    /** Drops the rule's override, so it sees what it inherits again. */
    public void inherit(@Nullable String type, @Nullable String gun) {
        if (gun != null) {
            guns.remove(gun);
        } else if (type != null) {
            types.remove(type);
        }
    }

    public TuningProfile copy() {
        TuningProfile copy = new TuningProfile(seed);
        copy.base.merge(base);
        types.forEach((k, v) -> copy.types.put(k, layer(new TuningValues.Draft(), v)));
        guns.forEach((k, v) -> copy.guns.put(k, layer(new TuningValues.Draft(), v)));
        return copy;
    }

    Map<String, TuningValues.Draft> types() {
        return types;
    }

    Map<String, TuningValues.Draft> guns() {
        return guns;
    }

    private static TuningValues.Draft layer(TuningValues under, TuningValues.Draft over) {
        TuningValues.Draft layered = new TuningValues.Draft(under);
        layered.merge(over);
        return layered;
    }

    /** The options the draft has an edit for, with their values. */
    static TuningValues edits(TuningValues.Draft draft) {
        return layer(NOTHING, draft);
    }

    /** Every option a profile holds, position then crosshair. */
    static List<ForgeConfigSpec.ConfigValue<?>> options() {
        List<ForgeConfigSpec.ConfigValue<?>> all = new ArrayList<>(TuningShare.positionOptions());
        all.addAll(TuningShare.crosshairOptions());
        return all;
    }
}
