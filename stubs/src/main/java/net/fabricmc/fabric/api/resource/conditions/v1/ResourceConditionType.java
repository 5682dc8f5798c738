// Stand-in for Fabric API's ResourceConditionType: the kinds of load conditions, with the fields each
// is read from (Fabric API's own kinds).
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
    public static final ResourceConditionType<Read> TRUE = create("true", type -> MapCodec.unit(() -> new Read(type.get())));
    public static final ResourceConditionType<Read> FALSE = create("false", type -> MapCodec.unit(() -> new Read(type.get())));
    public static final ResourceConditionType<Read> NOT = create("not", type -> lazy().fieldOf("value").xmap(v -> new Read(type.get()), r -> r));
    public static final ResourceConditionType<Read> AND = create("and", type -> lazy().listOf().fieldOf("values").xmap(v -> new Read(type.get()), r -> List.of()));
    public static final ResourceConditionType<Read> OR = create("or", type -> lazy().listOf().fieldOf("values").xmap(v -> new Read(type.get()), r -> List.of()));
    public static final ResourceConditionType<Read> ALL_MODS_LOADED = create("all_mods_loaded", ResourceConditionType::strings);
    public static final ResourceConditionType<Read> ANY_MODS_LOADED = create("any_mods_loaded", ResourceConditionType::strings);
    public static final ResourceConditionType<Read> TAGS_POPULATED = create("tags_populated", ResourceConditionType::ids);
    public static final ResourceConditionType<Read> REGISTRY_CONTAINS = create("registry_contains", ResourceConditionType::ids);
    public static final ResourceConditionType<Read> FEATURES_ENABLED = create("features_enabled", type ->
            Identifier.CODEC.listOf().fieldOf("features").xmap(v -> new Read(type.get()), r -> List.of()));

    /** A condition as read: its kind. */
    public record Read(ResourceConditionType<?> getType) implements ResourceCondition {
    }

    @SuppressWarnings("unchecked")
    private static ResourceConditionType<Read> create(String name, java.util.function.Function<java.util.function.Supplier<ResourceConditionType<Read>>, MapCodec<Read>> codec) {
        Identifier id = Identifier.fromNamespaceAndPath("fabric", name);
        ResourceConditionType<Read> type = new ResourceConditionType<>(id, codec.apply(() -> (ResourceConditionType<Read>) TYPES.get(id)));
        TYPES.put(id, type);
        return type;
    }

    private static MapCodec<Read> strings(java.util.function.Supplier<ResourceConditionType<Read>> type) {
        return Codec.STRING.listOf().fieldOf("values").xmap(v -> new Read(type.get()), r -> List.of());
    }

    /** An optional "registry" (items by default) and the ids in "values". */
    private static MapCodec<Read> ids(java.util.function.Supplier<ResourceConditionType<Read>> type) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.optionalFieldOf("registry", Identifier.withDefaultNamespace("item")).forGetter(r -> Identifier.withDefaultNamespace("item")),
                Identifier.CODEC.listOf().fieldOf("values").forGetter(r -> List.<Identifier>of())).apply(i, (registry, values) -> new Read(type.get())));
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
