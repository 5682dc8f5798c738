/*
 * Maps items to their own renderers through one shared instance. Lookup is by object identity, so
 * each Item instance is its own key, and IItem's renderer hook returns this interface's type.
 */
package cn.syvenia.tacz.compat.fabric;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The items drawn by their own renderer (the dynamic item model hands their stacks to it). */
public final class BuiltinItemRendererRegistry {
    public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();
    private final Map<Item, DynamicItemRenderer> renderers = new IdentityHashMap<>();

    private BuiltinItemRendererRegistry() {
    }

    public void register(Item item, DynamicItemRenderer renderer) {
        // putIfAbsent returns the earlier renderer when one exists. In that case the map keeps it
        // and the call throws, so each item has one renderer and the first registration wins.
        if (renderers.putIfAbsent(item, renderer) != null) {
            throw new IllegalArgumentException("Item " + item + " already has a builtin renderer");
        }
    }

    @Nullable
    public DynamicItemRenderer get(Item item) {
        // Null for an item that was never registered.
        return renderers.get(item);
    }

    @FunctionalInterface
    public interface DynamicItemRenderer {
        /**
         * Receives the stack, its display context, the pose stack to draw in, and the packed light
         * and overlay values.
         */
        void submit(ItemStack stack, ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light, int overlay);
    }
}
