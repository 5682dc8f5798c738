package me.melnerex.lrtactical.init;

import java.util.function.Function;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.item.StunGrenadeItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** The items: one melee weapon item serves every pack melee entry (the stack's MELEE_ID names it). */
public final class ModItems {
    public static final Item MELEE_WEAPON = register("melee_weapon", Item::new, new Item.Properties().stacksTo(1));
    public static final StunGrenadeItem STUN_GRENADE = register("stun_grenade", StunGrenadeItem::new, new Item.Properties().stacksTo(16));

    private ModItems() {
    }

    /** Registers the items, once: the first use of the class does it. */
    public static void init() {
    }

    private static <T extends Item> T register(String name, Function<Item.Properties, T> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
