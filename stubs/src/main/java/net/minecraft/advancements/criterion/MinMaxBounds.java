// Stand-in for Minecraft's MinMaxBounds: an optional lower and upper bound, read from a number (both
// bounds) or from {"min": .., "max": ..}.
package net.minecraft.advancements.criterion;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface MinMaxBounds<T extends Number> {
    Optional<T> min();

    Optional<T> max();

    record Doubles(Optional<Double> min, Optional<Double> max) implements MinMaxBounds<Double> {
        public static final Doubles ANY = new Doubles(Optional.empty(), Optional.empty());
        private static final Codec<Doubles> RANGE = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.optionalFieldOf("min").forGetter(Doubles::min),
                Codec.DOUBLE.optionalFieldOf("max").forGetter(Doubles::max)).apply(i, Doubles::new));
        public static final Codec<Doubles> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Doubles bounds, DynamicOps<T> ops) {
                // Always writes the min/max object form; Minecraft writes a single number when
                // both bounds are equal.
                return RANGE.encode(bounds, ops);
            }

            @Override
            public <T> DataResult<Doubles> decode(DynamicOps<T> ops, T input) {
                DataResult<Double> exact = Codec.DOUBLE.decode(ops, input);
                return exact.result().isPresent() ? exact.map(v -> new Doubles(Optional.of(v), Optional.of(v))) : RANGE.decode(ops, input);
            }
        };

        public boolean matches(double value) {
            return min.map(m -> m <= value).orElse(true) && max.map(m -> value <= m).orElse(true);
        }

    }
}
