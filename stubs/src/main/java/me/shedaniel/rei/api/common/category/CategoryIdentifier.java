// Stand-in for REI's CategoryIdentifier: the id of a display category.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.resources.Identifier;

/**
 * A final class here, whereas REI's CategoryIdentifier is an interface.
 */
public final class CategoryIdentifier<T extends Display> {
    private final Identifier id;

    private CategoryIdentifier(Identifier id) {
        this.id = id;
    }

    public static <T extends Display> CategoryIdentifier<T> of(Identifier id) {
        return new CategoryIdentifier<>(id);
    }

    public static <T extends Display> CategoryIdentifier<T> of(String namespace, String path) {
        return of(Identifier.fromNamespaceAndPath(namespace, path));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CategoryIdentifier<?> category && category.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
