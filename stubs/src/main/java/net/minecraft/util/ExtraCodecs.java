// Stand-in for Minecraft's ExtraCodecs: the id mapper that item model types are registered in.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Ids to values, filled while the game starts. */
    public static class LateBoundIdMapper<I, V> {
        private final Map<I, V> byId = new HashMap<>();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            byId.put(id, value);
            return this;
        }

        public V getValue(I id) {
            return byId.get(id);
        }
    }
}
