/*
 * Runs against a started game. It checks the contents and order of the armor creative tab, and
 * that a worn piece lowers movement speed and stops doing so once removed. It also checks that an
 * item id from the older naming yields the current item, both in the give command and when a saved
 * stack is parsed.
 */
package com.belvevik.bertsarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvevik.bertsarmor.config.StandaloneArmorConfig;
import com.belvevik.bertsarmor.item.ModItems;
import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import host.StartedGame;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BertsArmorTest {
    @Test
    void theArmorTabListsTheArmorWithTheRepairKitLast() {
        // Starting the game registers the mod's items and tab; the instance itself is not needed
        // in this test.
        new StartedGame();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("bertsarmor", "berts_armor"));
        // The tab's display list is filled only when buildContents runs.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();

        assertEquals(ModItems.SIX_B2_BODY_ARMOR.get(), items.getFirst());
        assertTrue(items.contains(ModItems.ALTYN_HELMET.get()));
        assertTrue(items.containsAll(ModItems.ARCHIVE_ARMOR_ITEMS.values().stream().map(s -> s.get()).toList()));
        assertEquals(ModItems.FIELD_ARMOR_REPAIR_KIT.get(), items.getLast());
    }

    @Test
    void wornArmorLowersTheWearersSpeedByItsPenaltyUntilItIsTakenOff() {
        StartedGame game = new StartedGame();
        ServerPlayer player = game.host.player();
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        ObjArmorItem vest = (ObjArmorItem) ModItems.SIX_B45_BODY_ARMOR.get();
        double penalty = StandaloneArmorConfig.getMovementSpeedPenalty(vest);
        assertTrue(penalty > 0.0D);

        game.run("give bertsarmor:six_b45_body_armor", "use");
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(vest));
        // The penalty is a fraction of the unarmored value: a base speed of 0.1 with a penalty of
        // 0.2 gives 0.1 × 0.8 = 0.08.
        assertEquals(speed * (1.0D - penalty), player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // A tick is run after clearing the slot so the change is processed before speed is read
        // again.
        game.run("tick 1");
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
    }

    @Test
    void anOldArchiveIdGivesTheRenamedItemInACommandAndASavedStack() {
        StartedGame game = new StartedGame();
        // The command is given the old path, and the reply names the item under its new path.
        assertEquals("Holding 1 bertsarmor:tap_hungaryww2_helmet", game.run("give bertsarmor:tap_hungayww2_helmet").getLast());
        // A stored stack with an old id is decoded through ItemStack.CODEC, so the renaming also
        // covers stacks loaded from data.
        JsonObject saved = JsonParser.parseString("{\"id\": \"bertsarmor:tap_chink1990suniform\", \"count\": 1}").getAsJsonObject();
        assertEquals(Identifier.fromNamespaceAndPath("bertsarmor", "tap_china1990suniform"),
                BuiltInRegistries.ITEM.getKey(ItemStack.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow().getItem()));
    }
}
