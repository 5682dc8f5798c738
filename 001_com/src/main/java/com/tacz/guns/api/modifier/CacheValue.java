package com.tacz.guns.api.modifier;

/**
 * A gun property's cached value while the attachments are applied.
 */
public class CacheValue<T> {
    private T value;

    public CacheValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
