// Stand-in for Minecraft's ItemModel: fills an item's render state for a stack; its Unbaked form is
// what an item model definition reads (by the type's id in ItemModels).
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface ItemModel {
    void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                ClientLevel level, ItemOwner owner, int seed);

    interface Unbaked {
        MapCodec<? extends Unbaked> type();

        ItemModel bake();
    }
}
