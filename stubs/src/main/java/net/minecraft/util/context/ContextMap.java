// Stand-in for Minecraft's ContextMap: the values a context (a recipe display's, a loot roll's) is
// given, by key; nothing reads the stand-in's.
package net.minecraft.util.context;

public class ContextMap {
    public static class Builder {
        public ContextMap create(ContextKeySet keys) {
            return new ContextMap();
        }
    }
}
