/*
 * Registers the mod's items when the class first loads; the empty init() exists to force that
 * load. Each item is built after register sets its registry key on the properties. A block item
 * takes its block's registry path as its name, and reading the ModBlocks field loads that class
 * first if it hasn't loaded yet. The gun, attachment, ammo box and ammo storage block items stack
 * to 1; the others keep the default stack size.
 */
package com.tacz.guns.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.item.AmmoBoxItem;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AmmoStorageBlockItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.GunPegboardItem;
import com.tacz.guns.item.GunSmithTableItem;
import com.tacz.guns.item.ModernKineticGunItem;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The mod's items. One gun, ammo and attachment item serve every gun pack entry: the stack's data
 * names which one it is. Block items come with their blocks (ModBlocks).
 */
public final class ModItems {
    /**
     * A stack of at most 1.
     */
    public static final ModernKineticGunItem MODERN_KINETIC_GUN = register("modern_kinetic_gun", ModernKineticGunItem::new, new Item.Properties().stacksTo(1));
    public static final AmmoItem AMMO = register("ammo", AmmoItem::new, new Item.Properties());
    public static final AttachmentItem ATTACHMENT = register("attachment", AttachmentItem::new, new Item.Properties().stacksTo(1));
    public static final AmmoBoxItem AMMO_BOX = register("ammo_box", AmmoBoxItem::new, new Item.Properties().stacksTo(1));
    /**
     * Unlike the other block items, the three storage block items stack to 1.
     */
    public static final AmmoStorageBlockItem AMMO_STORAGE = registerBlockItem(ModBlocks.AMMO_STORAGE, AmmoStorageBlockItem::new, new Item.Properties().stacksTo(1));
    public static final AmmoStorageBlockItem AMMO_STORAGE_GOLD = registerBlockItem(ModBlocks.AMMO_STORAGE_GOLD, AmmoStorageBlockItem::new, new Item.Properties().stacksTo(1));
    public static final AmmoStorageBlockItem AMMO_STORAGE_DIAMOND = registerBlockItem(ModBlocks.AMMO_STORAGE_DIAMOND, AmmoStorageBlockItem::new, new Item.Properties().stacksTo(1));

    public static final BlockItem GUN_DISPLAY_CASE = registerBlockItem(ModBlocks.GUN_DISPLAY_CASE, BlockItem::new, new Item.Properties());
    public static final GunPegboardItem GUN_PEGBOARD = registerBlockItem(ModBlocks.GUN_PEGBOARD, GunPegboardItem::new, new Item.Properties());
    public static final GunPegboardItem GLOW_GUN_PEGBOARD = registerBlockItem(ModBlocks.GLOW_GUN_PEGBOARD, GunPegboardItem::new, new Item.Properties());
    public static final GunSmithTableItem GUN_SMITH_TABLE = registerBlockItem(ModBlocks.GUN_SMITH_TABLE, GunSmithTableItem::new, new Item.Properties());
    public static final BlockItem TARGET = registerBlockItem(ModBlocks.TARGET, BlockItem::new, new Item.Properties());
    public static final BlockItem STATUE = registerBlockItem(ModBlocks.STATUE, BlockItem::new, new Item.Properties());

    private ModItems() {
    }

    /** Registers the items, once: the first use of the class does it. */
    public static void init() {
    }

    /**
     * The key is set on the properties before the factory runs, because the item reads its id from
     * the properties when it is built.
     */
    static <T extends Item> T register(String name, Function<Item.Properties, T> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** The item that places the block, under the block's id. */
    static <T extends BlockItem> T registerBlockItem(Block block, BlockItemFactory<T> factory, Item.Properties properties) {
        // Only the block id's path is kept, and register adds the mod namespace again. For
        // example, the ammo_storage_gold block gives the item ammo_storage_gold.
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), props -> factory.create(block, props), properties);
    }

    /**
     * Matches BlockItem's (Block, Properties) constructor, so BlockItem::new and the subclasses'
     * constructors fit here.
     */
    @FunctionalInterface
    interface BlockItemFactory<T extends BlockItem> {
        T create(Block block, Item.Properties properties);
    }
}
