/*
 * Comparators that put the tacz namespace first and all other namespaces alphabetically after it,
 * plus a variant that then orders entries by a sort value and finally by full id.
 */
package com.tacz.guns.util;

import java.util.Comparator;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.resources.Identifier;

public final class ContentPackOrder {
    public static final Comparator<String> NAMESPACE_ORDER = Comparator.<String, Integer>comparing(namespace -> "tacz".equals(namespace) ? 0 : 1)
            .thenComparing(Comparator.naturalOrder());

    private ContentPackOrder() {
    }

    public static <T> Comparator<Map.Entry<Identifier, T>> byNamespace() {
        return Comparator.comparing(entry -> entry.getKey().getNamespace(), NAMESPACE_ORDER);
    }

    /**
     * Example: tacz:b (sort 5), tacz:a (sort 5) and other:x (sort 0) order as tacz:a, tacz:b,
     * other:x.
     */
    public static <T> Comparator<Map.Entry<Identifier, T>> byPackThenSort(ToIntFunction<T> sort) {
        return ContentPackOrder.<T>byNamespace()
                .thenComparingInt(entry -> sort.applyAsInt(entry.getValue()))
                .thenComparing(Map.Entry::getKey);
    }
}
