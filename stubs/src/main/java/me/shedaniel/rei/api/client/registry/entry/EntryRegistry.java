// Stand-in for REI's EntryRegistry: the entries REI lists, in the order they were added.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import me.shedaniel.rei.api.common.entry.EntryStack;

/**
 * A final class with one shared list here, whereas REI's EntryRegistry is an interface.
 */
public final class EntryRegistry {
    private static final EntryRegistry INSTANCE = new EntryRegistry();
    private final List<EntryStack<?>> entries = new ArrayList<>();

    public static EntryRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void addEntries(Collection<? extends EntryStack<?>> stacks) {
        entries.addAll(stacks);
    }

    public synchronized boolean alreadyContain(EntryStack<?> stack) {
        return entries.contains(stack);
    }

    public synchronized void removeEntryIf(Predicate<? super EntryStack<?>> filter) {
        entries.removeIf(filter);
    }

    public synchronized Stream<EntryStack<?>> getEntryStacks() {
        return List.copyOf(entries).stream();
    }

    public synchronized void clear() {
        entries.clear();
    }
}
