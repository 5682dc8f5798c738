// Stand-in for REI's DisplaySerializerRegistry: the display serializers registered by the plugins'
// last reload (emptied when a reload starts).
package me.shedaniel.rei.api.common.display;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public final class DisplaySerializerRegistry {
    private static final DisplaySerializerRegistry INSTANCE = new DisplaySerializerRegistry();
    private final Map<Identifier, DisplaySerializer<?>> serializers = new ConcurrentHashMap<>();

    public static DisplaySerializerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Identifier id, DisplaySerializer<?> serializer) {
        serializers.put(id, serializer);
    }

    public boolean isRegistered(DisplaySerializer<?> serializer) {
        return serializers.containsValue(serializer);
    }

    public void clear() {
        serializers.clear();
    }
}
