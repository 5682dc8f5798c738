// Stand-in for Minecraft's Registry: ids to values, in registration order, and old ids that resolve to
// renamed entries (aliases, which Fabric API lets mods add).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // Nothing is ever frozen here, so registrations are taken at any time, while the game's
        // built-in registries refuse new entries once frozen.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.identifier());
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        register(registry, id, value);
        return new Holder.Reference<>(ResourceKey.create(registry.key, id), value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The old id reads as the new one from now on. */
    public void addAlias(Identifier old, Identifier newId) {
        aliases.put(old, newId);
    }

    /**
     * An unknown id gives null even for registries to which the game gives a default entry, such
     * as items, whose unknown ids read as air in the game.
     */
    public T getValue(Identifier id) {
        return byId.get(aliases.getOrDefault(id, id));
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(aliases.getOrDefault(id, id));
    }

    public Holder<T> wrapAsHolder(T value) {
        Identifier id = getKey(value);
        return new Holder.Reference<>(id == null ? null : ResourceKey.create(key, id), value);
    }

    public Stream<T> stream() {
        return byId.values().stream();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
