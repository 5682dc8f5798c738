// Stand-in for Mojang's DataFixerUpper: a value paired with the ops that can read it.
package com.mojang.serialization;

import java.util.Objects;

/**
 * Unlike the library's Dynamic, this one cannot read fields or primitive values.
 */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }

    public <U> Dynamic<U> convert(DynamicOps<U> out) {
        return new Dynamic<>(out, ops.convertTo(out, value));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dynamic<?> d && ops == d.ops && Objects.equals(value, d.value);
    }

    @Override
    public int hashCode() { return Objects.hash(ops, value); }

    @Override
    public String toString() { return ops + " " + value; }
}
