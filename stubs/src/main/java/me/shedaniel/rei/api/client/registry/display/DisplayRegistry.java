// Stand-in for REI's DisplayRegistry: the displays the plugins registered, by category.
package me.shedaniel.rei.api.client.registry.display;

import java.util.List;
import java.util.Map;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.impl.client.registry.display.DisplayRegistryImpl;

public interface DisplayRegistry {
    static DisplayRegistry getInstance() {
        return DisplayRegistryImpl.INSTANCE;
    }

    void add(Display display);

    void add(Display display, Object origin);

    Map<CategoryIdentifier<?>, List<Display>> getAll();
}
