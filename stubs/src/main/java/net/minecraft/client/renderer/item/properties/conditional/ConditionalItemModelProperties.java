// Stand-in for Minecraft's ConditionalItemModelProperties: the conditional property types by id.
package net.minecraft.client.renderer.item.properties.conditional;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class ConditionalItemModelProperties {
    /**
     * Empty in this stub, whereas Minecraft registers its built-in conditions here.
     */
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ConditionalItemModelProperty>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private ConditionalItemModelProperties() {
    }
}
