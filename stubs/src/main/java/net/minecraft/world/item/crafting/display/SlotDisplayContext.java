// Stand-in for Minecraft's SlotDisplayContext: the context a recipe display's slots resolve their
// stacks in.
package net.minecraft.world.item.crafting.display;

import net.minecraft.util.context.ContextKeySet;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    public static final ContextKeySet CONTEXT = new ContextKeySet();

    private SlotDisplayContext() {
    }

    public static ContextMap fromLevel(Level level) {
        return new ContextMap.Builder().create(CONTEXT);
    }
}
