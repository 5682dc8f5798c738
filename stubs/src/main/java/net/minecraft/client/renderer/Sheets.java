// Stand-in for Minecraft's Sheets: the render types of the item atlas.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class Sheets {
    private static final Identifier ITEMS_ATLAS = Identifier.withDefaultNamespace("textures/atlas/items.png");
    private static final RenderType CUTOUT_ITEM = RenderTypes.entityCutout(ITEMS_ATLAS);
    private static final RenderType TRANSLUCENT_ITEM = RenderTypes.entityTranslucent(ITEMS_ATLAS);

    private Sheets() {
    }

    public static RenderType cutoutItemSheet() {
        return CUTOUT_ITEM;
    }

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM;
    }
}
