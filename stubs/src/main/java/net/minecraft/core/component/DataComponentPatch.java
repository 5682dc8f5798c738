// Stand-in for Minecraft's DataComponentPatch: components set on a stack ("id": value) or removed
// ("!id": {}), keyed by the registered component types.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops) {
            Map<String, T> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            patch.changes.forEach((type, value) -> {
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (value.isEmpty()) {
                    out.put("!" + id, ops.emptyMap());
                } else {
                    ((Codec<Object>) type.codec()).encodeStart(ops, value.get())
                            .ifSuccess(encoded -> out.put(id, encoded)).ifError(e -> errors.add(id + ": " + e.message()));
                }
            });
            return errors.isEmpty() ? DataResult.success(ops.createMap(out)) : DataResult.error(() -> String.join("; ", errors));
        }

        @Override
        public <T> DataResult<DataComponentPatch> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                DataComponentPatch patch = new DataComponentPatch();
                List<String> errors = new ArrayList<>();
                map.forEach((key, value) -> {
                    boolean removed = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.codec() == null) {
                        errors.add("No saved component type " + key);
                    } else if (removed) {
                        patch.changes.put(type, Optional.empty());
                    } else {
                        type.codec().parse(ops, value).ifSuccess(decoded -> patch.changes.put(type, Optional.of(decoded)))
                                .ifError(e -> errors.add(key + ": " + e.message()));
                    }
                });
                return errors.isEmpty() ? DataResult.success(patch) : DataResult.error(() -> String.join("; ", errors));
            });
        }
    };
    /**
     * Filled only by decode in this stub; the game's patch also has a builder and lookups, which
     * this stub lacks.
     */
    private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
}
