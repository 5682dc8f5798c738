// Stand-in for the Fabric API's ArmorRenderer: a renderer for the armor items it is registered for,
// which the game calls for a worn piece of them instead of the vanilla armor layer.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

@FunctionalInterface
public interface ArmorRenderer {
    static void register(ArmorRenderer renderer, ItemLike... items) {
        for (ItemLike item : items) {
            if (Registrations.RENDERERS.putIfAbsent(item.asItem(), renderer) != null) {
                throw new IllegalArgumentException("Item " + item.asItem() + " already has an armor renderer!");
            }
        }
    }

    void render(PoseStack poses, SubmitNodeCollector collector, ItemStack stack, HumanoidRenderState renderState,
                EquipmentSlot slot, int light, HumanoidModel<HumanoidRenderState> contextModel);

    final class Registrations {
        private static final Map<Item, ArmorRenderer> RENDERERS = new ConcurrentHashMap<>();

        private Registrations() {
        }
    }
}
