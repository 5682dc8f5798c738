// Stand-in for REI's CategoryRegistry: the display categories the plugins registered.
package me.shedaniel.rei.api.client.registry.category;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;

public final class CategoryRegistry {
    private static final CategoryRegistry INSTANCE = new CategoryRegistry();
    private final Map<CategoryIdentifier<?>, CategoryConfiguration<?>> categories = new LinkedHashMap<>();

    public static CategoryRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized <T extends Display> void add(DisplayCategory<T> category) {
        categories.put(category.getCategoryIdentifier(), new CategoryConfiguration<>(category));
    }

    /**
     * Workstations are dropped in this stub, unlike REI, which adds them to the category's
     * configuration.
     */
    public synchronized void addWorkstations(CategoryIdentifier<?> id, EntryStack<?>... stations) {
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Display> Optional<CategoryConfiguration<T>> tryGet(CategoryIdentifier<T> id) {
        return Optional.ofNullable((CategoryConfiguration<T>) categories.get(id));
    }

    public synchronized void clear() {
        categories.clear();
    }

    public static final class CategoryConfiguration<T extends Display> {
        /**
         * The category is dropped here, unlike REI, whose configuration keeps it and hands it
         * back.
         */
        CategoryConfiguration(DisplayCategory<T> category) {
        }
    }
}
