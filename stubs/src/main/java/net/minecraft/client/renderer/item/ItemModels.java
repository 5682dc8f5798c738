// Stand-in for Minecraft's ItemModels: the item model types by id.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class ItemModels {
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private ItemModels() {
    }
}
