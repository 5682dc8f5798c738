package com.tacz.guns.api.modifier;

import org.jetbrains.annotations.Nullable;

/**
 * A modifier's value read from attachment data.
 */
public abstract class JsonProperty<T> {
    @Nullable
    private final T value;

    public JsonProperty(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    /** Called once after reading. */
    public abstract void initComponents();
}
