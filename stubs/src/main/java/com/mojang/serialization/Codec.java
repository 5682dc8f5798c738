// Stand-in for Mojang's DataFixerUpper: a two-way converter between a Java value and any format
// given by DynamicOps, with the primitive codecs and the combinators the project uses.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper's Codec, decode here returns the value alone rather than a Pair of value
 * and remaining input, and encode takes no prefix to merge into, so parse and encodeStart simply
 * forward to them.
 */
public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops);

    <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input); }

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encode(Boolean v, DynamicOps<T> ops) { return DataResult.success(ops.createBoolean(v)); }
        public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
    };
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encode(Integer v, DynamicOps<T> ops) { return DataResult.success(ops.createInt(v)); }
        public <T> DataResult<Integer> decode(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
    };
    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<T> encode(Float v, DynamicOps<T> ops) { return DataResult.success(ops.createFloat(v)); }
        public <T> DataResult<Float> decode(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
    };
    Codec<Double> DOUBLE = new Codec<>() {
        public <T> DataResult<T> encode(Double v, DynamicOps<T> ops) { return DataResult.success(ops.createDouble(v)); }
        public <T> DataResult<Double> decode(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
    };
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encode(String v, DynamicOps<T> ops) { return DataResult.success(ops.createString(v)); }
        public <T> DataResult<String> decode(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
    };

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(List<A> list, DynamicOps<T> ops) {
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) collect(element.encode(list.get(i), ops), "[" + i + "]", out, errors);
                return finish(ops.createList(out.stream()), errors);
            }

            public <T> DataResult<List<A>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> items = stream.toList();
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) collect(element.decode(ops, items.get(i)), "[" + i + "]", out, errors);
                    return finish(List.copyOf(out), errors);
                });
            }
        };
    }

    // A map whose keys are written as strings through the key codec.
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> map, DynamicOps<T> ops) {
                Map<String, T> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                map.forEach((k, v) -> keyCodec.encode(k, ops).flatMap(ops::getStringValue)
                        .flatMap(key -> valueCodec.encode(v, ops).map(value -> out.put(key, value)))
                        .ifError(e -> errors.add(k + ": " + e.message())));
                return finish(ops.createMap(out), errors);
            }

            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach((k, v) -> keyCodec.decode(ops, ops.createString(k))
                            .flatMap(key -> valueCodec.decode(ops, v).map(value -> out.put(key, value)))
                            .ifError(e -> errors.add(k + ": " + e.message())));
                    return finish(out, errors);
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops) {
                return from.apply(input).flatMap(a -> base.encode(a, ops));
            }

            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return base.decode(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    // A missing field decodes to the default; a value equal to the default is not written.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    // Reads this codec's value under typeKey, then reads the rest of the same map with the codec
    // that value selects.
    @SuppressWarnings("unchecked")
    default <V> Codec<V> dispatch(String typeKey, Function<? super V, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends V>> codec) {
        Codec<A> typeCodec = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(V input, DynamicOps<T> ops) {
                A key = type.apply(input);
                MapCodec<V> body = (MapCodec<V>) codec.apply(key);
                return typeCodec.encode(key, ops).flatMap(k -> {
                    Map<String, T> out = new LinkedHashMap<>();
                    out.put(typeKey, k);
                    return body.encode(input, ops, out).map(ops::createMap);
                });
            }

            public <T> DataResult<V> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> map.containsKey(typeKey)
                        ? typeCodec.decode(ops, map.get(typeKey)).flatMap(k -> codec.apply(k).decode(ops, map).map(v -> (V) v))
                        : DataResult.error(() -> "Missing type key \"" + typeKey + "\""));
            }
        };
    }

    private static <R> void collect(DataResult<R> result, String where, List<R> out, List<String> errors) {
        result.ifSuccess(out::add).ifError(e -> errors.add(where + ": " + e.message()));
    }

    private static <R> DataResult<R> finish(R value, List<String> errors) {
        return errors.isEmpty() ? DataResult.success(value) : DataResult.error(() -> String.join("; ", errors), value);
    }
}
