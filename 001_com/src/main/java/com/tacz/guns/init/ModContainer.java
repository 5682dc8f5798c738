/*
 * Registers the ammo storage menu type, opened with a block position, and the gun smith table menu
 * type, opened with an identifier, when the class first loads.
 */
package com.tacz.guns.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.inventory.AmmoStorageMenu;
import com.tacz.guns.inventory.GunSmithTableMenu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;

public final class ModContainer {
    public static final ExtendedMenuType<AmmoStorageMenu, BlockPos> AMMO_STORAGE_MENU = register("ammo_storage_menu", AmmoStorageMenu.TYPE);
    public static final ExtendedMenuType<GunSmithTableMenu, Identifier> GUN_SMITH_TABLE_MENU = register("gun_smith_table_menu", GunSmithTableMenu.TYPE);

    private ModContainer() {
    }

    /** Registers the menu types, once: the first use of the class does it. */
    public static void init() {
    }

    /**
     * The empty init() exists only to force the class to load, so that these registrations run.
     */
    static <T extends MenuType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name), type);
    }
}
