// Stand-in for REI's Slot widget: a slot at a point showing entries, marked as input or output.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

public class Slot extends Widget {
    public final List<EntryStack<?>> entries = new ArrayList<>();
    /** 1 input, 2 output, 0 unmarked. */
    public int noticeMark;

    Slot(Point point) {
    }

    public Slot entries(Collection<? extends EntryStack<?>> stacks) {
        entries.addAll(stacks);
        return this;
    }

    public Slot markInput() {
        noticeMark = 1;
        return this;
    }

    public Slot markOutput() {
        noticeMark = 2;
        return this;
    }
}
