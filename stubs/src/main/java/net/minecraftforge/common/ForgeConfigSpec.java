// Stand-in for Forge's ForgeConfigSpec as the Forge Config API Port provides it on Fabric: a tree of
// typed values built with Builder. Values give their defaults until a night-config file is bound
// (ConfigRegistry.register); then they read that file, and set() followed by save() writes it.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.neoforged.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    /** The bound file's data, null until loaded. The name is read by a mixin accessor. */
    private Config childConfig;

    protected ForgeConfigSpec(Builder builder) {
        if (!builder.currentPath.isEmpty()) {
            throw new IllegalStateException("push without pop: " + builder.currentPath);
        }
        values = List.copyOf(builder.values);
        sectionComments = Map.copyOf(builder.sectionComments);
        values.forEach(v -> v.spec = this);
    }

    /** Fixes missing or invalid entries to their defaults, writes comments, then reads through it. */
    @Override
    public synchronized void acceptConfig(CommentedConfig config) {
        // Corrections stay in memory here, while Forge's acceptConfig also saves a FileConfig it
        // had to correct.
        for (ConfigValue<?> value : values) {
            value.correct(config);
        }
        sectionComments.forEach((path, comment) -> {
            if (config.contains(path)) config.setComment(path, comment);
        });
        childConfig = config;
    }

    /** Writes the bound file; nothing to write before a config is loaded. */
    public void save() {
        // Before a config is bound this does nothing, whereas Forge's save throws from a null
        // check.
        if (childConfig instanceof FileConfig file) file.save();
    }

    private static List<String> split(String path) {
        return List.of(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /** Comment for the next push or define; several lines are joined with newlines. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) sectionComments.put(List.copyOf(currentPath), takeComment());
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalStateException("pop past the root");
            for (int i = 0; i < count; i++) currentPath.removeLast();
            return this;
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, validator, takeComment()));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(split(path)), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(split(path)), defaultValue,
                    v -> (Integer) v >= min && (Integer) v <= max, rangeComment(min, max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(split(path)), defaultValue,
                    v -> (Double) v >= min && (Double) v <= max, rangeComment(min, max)));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            Object[] names = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toArray();
            String allowed = "Allowed values: " + Arrays.stream(names).map(String::valueOf).collect(Collectors.joining(", "));
            return add(new EnumValue<>(fullPath(split(path)), defaultValue, withLine(takeComment(), allowed)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return define(path, defaultSupplier, v -> v instanceof List<?> l && l.stream().allMatch(elementValidator));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(this);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }

        private String rangeComment(Object min, Object max) {
            return withLine(takeComment(), "Range: " + min + " ~ " + max);
        }

        private static String withLine(String comment, String line) {
            return comment == null ? line : comment + "\n" + line;
        }
    }

    /** One entry of the spec; a plain value whose type the validator checks. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** The loaded value, or the default while unloaded or when the stored value is invalid. */
        @Override
        public T get() {
            // Before loading this returns the default, where Forge's ConfigValue.get throws
            // IllegalStateException.
            Config config = spec == null ? null : spec.childConfig;
            T value = config == null ? null : read(config.get(path));
            return value == null ? getDefault() : value;
        }

        /** Changes the loaded value in memory; save() writes it to the file. */
        public void set(T value) {
            loaded().set(path, toStored(value));
        }

        public void save() {
            loaded();
            spec.save();
        }

        /** Turns what the file holds into a T, or null when it has the wrong kind. */
        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        protected Object toStored(T value) {
            return value;
        }

        private T read(Object raw) {
            T value = raw == null ? null : convert(raw);
            // A stored value that fails the validator reads as the default, so after set(200) on a
            // range of 0 to 100, get() gives the default; Forge's get returns the value that was
            // set, since only loading corrects values.
            return value != null && validator.test(value) ? value : null;
        }

        private void correct(CommentedConfig config) {
            T value = read(config.get(path));
            config.set(path, toStored(value == null ? getDefault() : value));
            if (comment != null) config.setComment(path, comment);
        }

        private Config loaded() {
            if (spec == null || spec.childConfig == null) {
                throw new IllegalStateException("config not loaded yet: " + String.join(".", path));
            }
            return spec.childConfig;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, () -> defaultValue, v -> true, comment);
        }

        @Override
        protected Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Predicate<Object> range, String comment) {
            super(path, () -> defaultValue, range, comment);
        }

        @Override
        protected Integer convert(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() == ((Number) raw).intValue()
                    ? ((Number) raw).intValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Predicate<Object> range, String comment) {
            super(path, () -> defaultValue, range, comment);
        }

        @Override
        protected Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    /** Stored in the file by constant name; names match ignoring case. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue, String comment) {
            super(path, () -> defaultValue, v -> true, comment);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        protected E convert(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (!(raw instanceof String name)) return null;
            return Arrays.stream(type.getEnumConstants()).filter(e -> e.name().equalsIgnoreCase(name)).findFirst().orElse(null);
        }

        @Override
        protected Object toStored(E value) {
            return value.name();
        }
    }
}
