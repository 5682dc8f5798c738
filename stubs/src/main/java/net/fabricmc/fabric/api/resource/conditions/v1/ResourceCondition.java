// Stand-in for Fabric API's ResourceCondition: a load condition on a data file, read by its
// "condition" type, and tested as Fabric API does when the data loads.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

public interface ResourceCondition {
    @SuppressWarnings({"unchecked", "rawtypes"})
    Codec<ResourceCondition> CODEC = ResourceConditionType.TYPE_CODEC.dispatch("condition", ResourceCondition::getType,
            type -> (MapCodec) type.codec());
    /** The value of "fabric:load_conditions": one condition, or a list that must all hold. */
    Codec<ResourceCondition> CONDITION_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ResourceCondition condition, DynamicOps<T> ops) {
            return CODEC.encode(condition, ops);
        }

        @Override
        public <T> DataResult<ResourceCondition> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).isSuccess()
                    ? CODEC.listOf().decode(ops, input).map(all -> new ResourceConditionType.Read(ResourceConditionType.AND,
                            () -> all.stream().allMatch(ResourceCondition::test)))
                    : CODEC.decode(ops, input);
        }
    };

    ResourceConditionType<?> getType();

    boolean test();

    /**
     * Whether a data file loads: Fabric API leaves out a file whose "fabric:load_conditions" do not
     * all hold (or do not read).
     */
    static boolean loads(com.google.gson.JsonElement file) {
        if (!file.isJsonObject() || !file.getAsJsonObject().has("fabric:load_conditions")) {
            return true;
        }
        return CONDITION_CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, file.getAsJsonObject().get("fabric:load_conditions"))
                .result().map(ResourceCondition::test).orElse(false);
    }
}
