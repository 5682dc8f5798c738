package com.tacz.guns.client.tuning;

import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.client.ViewTuningConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Share codes for one group of tuning values, the viewmodel position or the crosshair: the
 * group's values as one line of text a player copies and pastes.
 */
public final class TuningShare {
    public static final TuningShare POSITION = new TuningShare("position", TuningShare::positionOptions);
    public static final TuningShare CROSSHAIR = new TuningShare("crosshair", TuningShare::crosshairOptions);
    private static final String PREFIX = "tacz-tuning-";

    private final String group;
    /** Read when used: the options are only defined once the client config is built. */
    private final Supplier<List<ForgeConfigSpec.ConfigValue<?>>> options;

    private TuningShare(String group, Supplier<List<ForgeConfigSpec.ConfigValue<?>>> options) {
        this.group = group;
        this.options = options;
    }

    /** The code of every value of this group, e.g. {@code tacz-tuning-position:T2Zmc2V0WD0wLjU7...}. */
    public String encode(TuningValues values) {
        return PREFIX + group + ":" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(write(values, options.get()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads a code of this group into the draft. A code of the other group, a damaged one, or
     * one with a value missing or out of range changes nothing and gives false.
     */
    public boolean decode(@Nullable String code, TuningValues.Draft draft) {
        String head = PREFIX + group + ":";
        if (code == null || !code.strip().startsWith(head)) {
            return false;
        }
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(code.strip().substring(head.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        Map<String, String> entries = entries(text);
        TuningValues.Draft validated = new TuningValues.Draft();
        for (ForgeConfigSpec.ConfigValue<?> option : options.get()) {
            if (entries == null || !read(option, entries.get(key(option)), validated)) {
                return false;
            }
        }
        draft.merge(validated);
        return true;
    }

    static List<ForgeConfigSpec.ConfigValue<?>> positionOptions() {
        return Arrays.stream(ViewTuningConfig.Axis.values()).<ForgeConfigSpec.ConfigValue<?>>map(a -> a.option).toList();
    }

    static List<ForgeConfigSpec.ConfigValue<?>> crosshairOptions() {
        List<ForgeConfigSpec.ConfigValue<?>> list = new ArrayList<>(List.of(ViewTuningConfig.MODE, ViewTuningConfig.SHAPE,
                ViewTuningConfig.TEXTURE_CENTER, ViewTuningConfig.DYNAMIC, RenderConfig.CROSSHAIR_TYPE));
        Arrays.stream(ViewTuningConfig.Measure.values()).forEach(m -> list.add(m.option));
        Arrays.stream(ViewTuningConfig.Dimension.values()).forEach(d -> list.add(d.option));
        list.addAll(List.of(ViewTuningConfig.RGB, ViewTuningConfig.DOT, ViewTuningConfig.OUTLINE));
        return list;
    }

    /** The option's config path, e.g. {@code viewmodel.OffsetX}. */
    static String key(ForgeConfigSpec.ConfigValue<?> option) {
        return String.join(".", option.getPath());
    }

    /** {@code key=value;} for each option, as the values give them. */
    static String write(TuningValues values, List<ForgeConfigSpec.ConfigValue<?>> options) {
        StringBuilder text = new StringBuilder();
        for (ForgeConfigSpec.ConfigValue<?> option : options) {
            text.append(key(option)).append('=').append(text(values.get(option))).append(';');
        }
        return text.toString();
    }

    static String text(Object value) {
        return value instanceof Enum<?> e ? e.name() : String.valueOf(value);
    }

    /** The {@code key=value;} pairs of the text, or null when it is not made of them. */
    @Nullable
    static Map<String, String> entries(String text) {
        Map<String, String> entries = new HashMap<>();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            if (eq <= 0) {
                return null;
            }
            entries.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return entries;
    }

    /** Sets the option in the draft from its text; false, and nothing set, when the text is no valid value of it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean read(ForgeConfigSpec.ConfigValue<?> option, @Nullable String text, TuningValues.Draft draft) {
        Object value = text == null ? null : parse(option, text);
        if (value == null) {
            return false;
        }
        draft.set((ForgeConfigSpec.ConfigValue) option, value);
        return true;
    }

    @Nullable
    private static Object parse(ForgeConfigSpec.ConfigValue<?> option, String text) {
        Object initial = option.getDefault();
        try {
            if (initial instanceof Enum<?> e) {
                return Arrays.stream(e.getDeclaringClass().getEnumConstants())
                        .filter(c -> c.name().equals(text)).findFirst().orElse(null);
            }
            if (initial instanceof Boolean) {
                return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
            }
            if (initial instanceof Integer) {
                int n = Integer.parseInt(text);
                return inRange(option, n) ? n : null;
            }
            double d = Double.parseDouble(text);
            return Double.isFinite(d) && inRange(option, d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The range ViewTuningConfig gives the option. */
    private static boolean inRange(ForgeConfigSpec.ConfigValue<?> option, double value) {
        for (ViewTuningConfig.Axis a : ViewTuningConfig.Axis.values()) {
            if (a.option == option) return value >= a.min && value <= a.max;
        }
        for (ViewTuningConfig.Measure m : ViewTuningConfig.Measure.values()) {
            if (m.option == option) return value >= m.min && value <= m.max;
        }
        for (ViewTuningConfig.Dimension d : ViewTuningConfig.Dimension.values()) {
            if (d.option == option) return value >= d.min && value <= d.max;
        }
        return option != ViewTuningConfig.RGB || value >= 0 && value <= 0xFF_FFFF;
    }
}
