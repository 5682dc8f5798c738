package com.belvevik.bertsarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvevik.bertsarmor.item.ModItems;

import host.StartedGame;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BertsArmorTest {
    @Test
    void theArmorTabListsTheArmorWithTheRepairKitLast() {
        new StartedGame();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("bertsarmor", "berts_armor"));
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();

        assertEquals(ModItems.SIX_B2_BODY_ARMOR.get(), items.getFirst());
        assertTrue(items.contains(ModItems.ALTYN_HELMET.get()));
        assertTrue(items.containsAll(ModItems.ARCHIVE_ARMOR_ITEMS.values().stream().map(s -> s.get()).toList()));
        assertEquals(ModItems.FIELD_ARMOR_REPAIR_KIT.get(), items.getLast());
    }
}
