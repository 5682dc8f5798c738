/*
 * Defers item registration. register records a name and a factory and hands back a supplier. The
 * item is created and registered under the bertsarmor namespace on the first get, or for all
 * entries at once when initialize runs.
 */
package com.belvevik.bertsarmor.fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemRegistrar {
    private final List<Entry> entries = new ArrayList<>();

    public Supplier<Item> register(String name, Supplier<Item> factory) {
        Entry entry = new Entry(name, factory);
        this.entries.add(entry);
        return entry;
    }

    public void initialize() {
        // Entries register in the order register was called; any entry already fetched earlier is
        // skipped by the null check in get.
        this.entries.forEach(Entry::get);
    }

    private static final class Entry implements Supplier<Item> {
        private final String name;
        private final Supplier<Item> factory;
        private Item item;

        private Entry(String name, Supplier<Item> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        public Item get() {
            // Caching the registered item means the factory runs at most once per entry.
            if (this.item == null) {
                this.item = Registry.register(
                        BuiltInRegistries.ITEM,
                        Identifier.fromNamespaceAndPath("bertsarmor", this.name),
                        this.factory.get()
                );
            }

            return this.item;
        }
    }
}
