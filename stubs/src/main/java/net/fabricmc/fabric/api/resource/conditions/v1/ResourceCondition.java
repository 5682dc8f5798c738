// Stand-in for Fabric API's ResourceCondition: a load condition on a data file, read by its
// "condition" type. The conditions are only read here, not tested.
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
                    ? CODEC.listOf().decode(ops, input).map(all -> new ResourceConditionType.Read(ResourceConditionType.AND))
                    : CODEC.decode(ops, input);
        }
    };

    ResourceConditionType<?> getType();
}
