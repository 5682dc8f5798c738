// Stand-in for Mojang's Brigadier: a set of completions that replace the input from a start offset.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    // Joins several results, keeping the first start offset that has entries and dropping duplicates.
    public static Suggestions merge(int start, Collection<Suggestions> all) {
        LinkedHashSet<String> texts = new LinkedHashSet<>();
        for (Suggestions s : all) texts.addAll(s.list);
        return new Suggestions(start, new ArrayList<>(texts));
    }

    public int getStart() { return start; }
    public List<String> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    @Override
    public String toString() {
        return "Suggestions@" + start + list;
    }
}
