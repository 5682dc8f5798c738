/*
 * Builds the slot-display context map: on a physical client with a loaded level it is derived from
 * that level, otherwise an empty map is built against SlotDisplayContext.CONTEXT.
 */
package cn.syvenia.tacz.compat.rei;

import com.tacz.guns.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.Level;

public final class ReiSlotDisplayContext {
    private ReiSlotDisplayContext() {
    }

    public static ContextMap get() {
        // The level is null off the physical client or before a world is loaded, and both cases
        // take the empty-map branch.
        Level level = Platform.INSTANCE.isPhysicalClient() ? ClientLevel.get() : null;
        return level != null
                ? SlotDisplayContext.fromLevel(level)
                : new ContextMap.Builder().create(SlotDisplayContext.CONTEXT);
    }

    /**
     * 客户端专用的访问放在内部类中, 仅在物理客户端上才会被加载。
     */
    private static final class ClientLevel {
        static Level get() {
            return Minecraft.getInstance().level;
        }
    }
}
