// Stand-in for Fabric API's ResourceConditionType: the kinds of load conditions, with the fields each
// is read from (Fabric API's own kinds) and their test (tags_populated and features_enabled are only read).
package net.fabricmc.fabric.api.resource.conditions.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record ResourceConditionType<T extends ResourceCondition>(Identifier id, MapCodec<T> codec) {
    private static final Map<Identifier, ResourceConditionType<?>> TYPES = new LinkedHashMap<>();
    public static final Codec<ResourceConditionType<?>> TYPE_CODEC = Identifier.CODEC.comapFlatMap(id -> TYPES.containsKey(id)
            ? DataResult.success(TYPES.get(id)) : DataResult.error(() -> "Unknown resource condition: " + id), ResourceConditionType::id);
    public static final ResourceConditionType<Read> TRUE = create("true", type -> MapCodec.unit(() -> new Read(type.get(), () -> true)));
    public static final ResourceConditionType<Read> FALSE = create("false", type -> MapCodec.unit(() -> new Read(type.get(), () -> false)));
    public static final ResourceConditionType<Read> NOT = create("not", type -> lazy().fieldOf("value").xmap(v -> new Read(type.get(), () -> !v.test()), r -> r));
    /**
     * Written back out, AND and OR give an empty values list instead of the nested conditions, as
     * do the mod, tag, registry and feature kinds for their lists, unlike Fabric API, which writes
     * back what it read.
     */
    public static final ResourceConditionType<Read> AND = create("and", type -> lazy().listOf().fieldOf("values")
            .xmap(v -> new Read(type.get(), () -> v.stream().allMatch(ResourceCondition::test)), r -> List.of()));
    public static final ResourceConditionType<Read> OR = create("or", type -> lazy().listOf().fieldOf("values")
            .xmap(v -> new Read(type.get(), () -> v.stream().anyMatch(ResourceCondition::test)), r -> List.of()));
    public static final ResourceConditionType<Read> ALL_MODS_LOADED = create("all_mods_loaded", type -> strings(type, true));
    public static final ResourceConditionType<Read> ANY_MODS_LOADED = create("any_mods_loaded", type -> strings(type, false));
    public static final ResourceConditionType<Read> TAGS_POPULATED = create("tags_populated", ResourceConditionType::ids);
    public static final ResourceConditionType<Read> REGISTRY_CONTAINS = create("registry_contains", ResourceConditionType::ids);
    public static final ResourceConditionType<Read> FEATURES_ENABLED = create("features_enabled", type ->
            Identifier.CODEC.listOf().fieldOf("features").xmap(v -> new Read(type.get(), untested(type)), r -> List.of()));

    /** A condition as read: its kind, and its test. */
    public record Read(ResourceConditionType<?> getType, java.util.function.BooleanSupplier holds) implements ResourceCondition {
        @Override
        public boolean test() {
            return holds.getAsBoolean();
        }
    }

    /**
     * Only the kinds declared in this record can be read, since create is private, while Fabric
     * API lets mods add kinds through ResourceConditions.register.
     */
    @SuppressWarnings("unchecked")
    private static ResourceConditionType<Read> create(String name, java.util.function.Function<java.util.function.Supplier<ResourceConditionType<Read>>, MapCodec<Read>> codec) {
        Identifier id = Identifier.fromNamespaceAndPath("fabric", name);
        ResourceConditionType<Read> type = new ResourceConditionType<>(id, codec.apply(() -> (ResourceConditionType<Read>) TYPES.get(id)));
        TYPES.put(id, type);
        return type;
    }

    /** The mod ids in "values": all of them loaded, or any. */
    private static MapCodec<Read> strings(java.util.function.Supplier<ResourceConditionType<Read>> type, boolean all) {
        java.util.function.Predicate<String> loaded = id -> net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded(id);
        return Codec.STRING.listOf().fieldOf("values").xmap(v -> new Read(type.get(),
                () -> all ? v.stream().allMatch(loaded) : v.stream().anyMatch(loaded)), r -> List.of());
    }

    /** An optional "registry" (items by default) and the ids in "values"; registry_contains holds when it has them all. */
    private static MapCodec<Read> ids(java.util.function.Supplier<ResourceConditionType<Read>> type) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.optionalFieldOf("registry", Identifier.withDefaultNamespace("item")).forGetter(r -> Identifier.withDefaultNamespace("item")),
                Identifier.CODEC.listOf().fieldOf("values").forGetter(r -> List.<Identifier>of())).apply(i, (registry, values) -> new Read(type.get(),
                type.get() == REGISTRY_CONTAINS ? () -> contains(registry, values) : untested(type))));
    }

    private static boolean contains(Identifier registry, List<Identifier> values) {
        if (!registry.equals(Identifier.withDefaultNamespace("item"))) {
            // Tests against any registry other than items throw here, while Fabric API looks the
            // ids up in the named registry.
            throw new UnsupportedOperationException("The stand-in tests registry_contains on items only, not " + registry);
        }
        return values.stream().allMatch(net.minecraft.core.registries.BuiltInRegistries.ITEM::containsKey);
    }

    private static java.util.function.BooleanSupplier untested(java.util.function.Supplier<ResourceConditionType<Read>> type) {
        return () -> {
            // tags_populated and features_enabled are read but throw when tested, where Fabric API
            // checks the loaded tags and the enabled feature flags.
            throw new UnsupportedOperationException("The stand-in does not test " + type.get().id());
        };
    }

    /** Conditions nested in a condition, read when the nesting one is. */
    private static Codec<ResourceCondition> lazy() {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(ResourceCondition condition, com.mojang.serialization.DynamicOps<T> ops) {
                return ResourceCondition.CODEC.encode(condition, ops);
            }

            @Override
            public <T> DataResult<ResourceCondition> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                return ResourceCondition.CODEC.decode(ops, input);
            }
        };
    }
}
