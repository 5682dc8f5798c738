// Stand-in for Minecraft's NonNullList: a fixed-size list with a default element, or an empty one
// that grows.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;

public class NonNullList<E> extends ArrayList<E> {
    private NonNullList(int size, E fill) {
        super(Collections.nCopies(size, fill));
    }

    /** An empty list that grows. */
    public static <E> NonNullList<E> create() {
        return new NonNullList<>(0, null);
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        return new NonNullList<>(size, fill);
    }
}
