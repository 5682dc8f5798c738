// Stand-in for REI's DisplayRegistryImpl: holds the displays by category, each with the origin it
// was added with; a reload starts it empty.
package me.shedaniel.rei.impl.client.registry.display;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

/**
 * Only adding, listing, origin lookup and clearing are kept here; REI's registry also has fillers,
 * visibility predicates and a display count.
 */
public final class DisplayRegistryImpl implements DisplayRegistry {
    public static final DisplayRegistryImpl INSTANCE = new DisplayRegistryImpl();
    private final ClientDisplaysHolder holder = new ClientDisplaysHolder();

    @Override
    public void add(Display display) {
        add(display, null);
    }

    @Override
    public synchronized void add(Display display, Object origin) {
        holder.displays.computeIfAbsent(display.getCategoryIdentifier(), id -> new ArrayList<>()).add(display);
        holder.origins.put(display, origin);
    }

    @Override
    public synchronized Map<CategoryIdentifier<?>, List<Display>> getAll() {
        Map<CategoryIdentifier<?>, List<Display>> all = new LinkedHashMap<>();
        holder.displays.forEach((id, list) -> all.put(id, List.copyOf(list)));
        return all;
    }

    public Object getDisplayOrigin(Display display) {
        return holder.origins.get(display);
    }

    public DisplaysHolder holder() {
        return holder;
    }

    public synchronized void clear() {
        holder.displays.clear();
        holder.origins.clear();
    }

    public interface DisplaysHolder {
    }

    public static final class ClientDisplaysHolder implements DisplaysHolder {
        private final Map<CategoryIdentifier<?>, List<Display>> displays = new LinkedHashMap<>();
        private final Map<Display, Object> origins = new IdentityHashMap<>();

        public boolean remove(Display display) {
            synchronized (INSTANCE) {
                origins.remove(display);
                List<Display> list = displays.get(display.getCategoryIdentifier());
                return list != null && list.removeIf(held -> held == display);
            }
        }
    }
}
