// Stand-in for Minecraft's DyedItemColor item component, and the dyeing of an item with dyes.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb) {
    private static final TagKey<Item> DYEABLE = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("dyeable"));

    /**
     * A one-item copy of a dyeable stack (tag minecraft:dyeable) coloured with the dyes, mixed with
     * its own colour if it has one: the channels are averaged, then scaled back up to the average
     * brightest channel. Empty for an item that is not dyeable.
     */
    public static ItemStack applyDyes(ItemStack stack, List<DyeItem> dyes) {
        if (!stack.is(DYEABLE)) {
            return ItemStack.EMPTY;
        }
        ItemStack result = stack.copyWithCount(1);
        int red = 0, green = 0, blue = 0, brightest = 0, count = 0;
        DyedItemColor current = stack.get(DataComponents.DYED_COLOR);
        if (current != null) {
            int r = ARGB.red(current.rgb()), g = ARGB.green(current.rgb()), b = ARGB.blue(current.rgb());
            brightest += Math.max(r, Math.max(g, b));
            red += r;
            green += g;
            blue += b;
            count++;
        }
        for (DyeItem dye : dyes) {
            int color = dye.getDyeColor().getTextureDiffuseColor();
            int r = ARGB.red(color), g = ARGB.green(color), b = ARGB.blue(color);
            brightest += Math.max(r, Math.max(g, b));
            red += r;
            green += g;
            blue += b;
            count++;
        }
        red /= count;
        green /= count;
        blue /= count;
        float averageBrightest = (float) brightest / count;
        float max = Math.max(red, Math.max(green, blue));
        red = (int) (red * averageBrightest / max);
        green = (int) (green * averageBrightest / max);
        blue = (int) (blue * averageBrightest / max);
        result.set(DataComponents.DYED_COLOR, new DyedItemColor(ARGB.color(0, red, green, blue)));
        return result;
    }
}
