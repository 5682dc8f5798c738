// Stand-in for Minecraft's Items: the vanilla items the project names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only these few vanilla items, each a plain Item with default properties (the dyes a
 * DyeItem), whereas the game registers every item, the crafting table for one as a BlockItem.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item STONE = register("stone");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item DIAMOND = register("diamond");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item DEBUG_STICK = register("debug_stick");
    public static final Item STICK = register("stick");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item GLASS = register("glass");
    public static final Item RED_DYE = registerDye(DyeColor.RED);
    public static final Item BLUE_DYE = registerDye(DyeColor.BLUE);
    public static final Item GREEN_DYE = registerDye(DyeColor.GREEN);
    public static final Item YELLOW_DYE = registerDye(DyeColor.YELLOW);
    public static final Item WHITE_DYE = registerDye(DyeColor.WHITE);
    public static final Item BLACK_DYE = registerDye(DyeColor.BLACK);

    private Items() {
    }

    private static Item registerDye(DyeColor color) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(color.name().toLowerCase(java.util.Locale.ROOT) + "_dye"),
                new DyeItem(color, new Item.Properties()));
    }

    /** Registers the vanilla items (BuiltInRegistries calls it, as the game's bootstrap does). */
    public static void bootstrap() {
    }

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
