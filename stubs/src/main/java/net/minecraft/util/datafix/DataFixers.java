// Stand-in for Minecraft's DataFixers. The game's fixer is an engine of its own and is not rebuilt: this one
// only moves an item stack from its 1.20.1 form {id, Count, tag} to the component form {id, count,
// components}, where Damage becomes minecraft:damage and the rest of the tag minecraft:custom_data. Other
// kinds of data, and stacks already in the component form, pass unchanged.
package net.minecraft.util.datafix;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Dynamic;

import net.minecraft.util.datafix.fixes.References;

public final class DataFixers {
    /** 1.20.5: item stacks store components instead of a tag. */
    private static final int COMPONENTS_VERSION = 3837;
    private static final DataFixer FIXER = new DataFixer() {
        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            if (type != References.ITEM_STACK || version >= COMPONENTS_VERSION || newVersion < COMPONENTS_VERSION) {
                return input;
            }
            DynamicOps<T> ops = input.getOps();
            Map<String, T> stack = ops.getMap(input.getValue()).result().orElse(null);
            if (stack == null) {
                return input;
            }
            Map<String, T> fixed = new LinkedHashMap<>(stack);
            T count = fixed.remove("Count");
            if (count != null) {
                fixed.put("count", ops.createInt(ops.getNumberValue(count).result().map(Number::intValue).orElse(1)));
            }
            T tag = fixed.remove("tag");
            Map<String, T> data = tag == null ? Map.of() : ops.getMap(tag).result().orElse(Map.of());
            if (!data.isEmpty()) {
                Map<String, T> custom = new LinkedHashMap<>(data);
                Map<String, T> components = new LinkedHashMap<>();
                T damage = custom.remove("Damage");
                if (damage != null) {
                    components.put("minecraft:damage", damage);
                }
                if (!custom.isEmpty()) {
                    components.put("minecraft:custom_data", ops.createMap(custom));
                }
                fixed.put("components", ops.createMap(components));
            }
            return new Dynamic<>(ops, ops.createMap(fixed));
        }
    };

    private DataFixers() {
    }

    public static DataFixer getDataFixer() {
        return FIXER;
    }
}
