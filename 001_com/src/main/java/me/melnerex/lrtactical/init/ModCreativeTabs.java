/*
 * The tab is registered as a side effect of loading the class. Its contents are built by items()
 * each time the tab's display list is filled, so they follow the melee entries last synced.
 */
package me.melnerex.lrtactical.init;

import java.util.ArrayList;
import java.util.List;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.resource.CommonAssetsManager;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** One tab: a melee weapon for each melee entry the server synced, then the stun grenade. */
public final class ModCreativeTabs {
    /**
     * Built and registered when the class loads; the icon and items are suppliers, so ModItems and
     * the synced entries are read later, not at registration.
     */
    public static final CreativeModeTab EQUIPMENT_TAB = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, "equipment"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + EquipmentMod.MOD_ID + ".equipment"))
                    .icon(() -> new ItemStack(ModItems.STUN_GRENADE))
                    .displayItems((parameters, output) -> items().forEach(output::accept))
                    .build());

    private ModCreativeTabs() {
    }

    /** Registers the tab, once: the first use of the class does it. */
    public static void init() {
    }

    /**
     * Melee stacks come in the iteration order of the entry map's key set; with no entries, the
     * stun grenade is alone in the tab.
     */
    private static List<ItemStack> items() {
        List<ItemStack> items = new ArrayList<>();
        CommonAssetsManager.synced().getMeleeIndexManager().getAllData().keySet().forEach(id -> {
            ItemStack stack = new ItemStack(ModItems.MELEE_WEAPON);
            // getMelee looks up this id, so each stack maps back to its entry.
            stack.set(ModCustomTypes.MELEE_ID, id);
            items.add(stack);
        });
        items.add(new ItemStack(ModItems.STUN_GRENADE));
        return items;
    }
}
