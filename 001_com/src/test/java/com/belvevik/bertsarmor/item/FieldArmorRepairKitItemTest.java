/*
 * Drives the repair kit in a started game. With two damaged pieces in the inventory, it should
 * raise only the piece with lower integrity, up to the repair cap, and use up one of two kits.
 * With nothing to repair, it should show a no-target message and keep the kit.
 */
package com.belvevik.bertsarmor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvevik.bertsarmor.ballistic.BallisticArmorMath;

import host.StartedGame;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class FieldArmorRepairKitItemTest {
    @Test
    void repairsTheLowestIntegrityPieceAndUsesUpOneKit() {
        StartedGame game = new StartedGame();
        Inventory inventory = game.host.player().getInventory();
        ItemStack worn = new ItemStack(ModItems.SIX_B45_BODY_ARMOR.get());
        BallisticArmorMath.setCurrentArmorIntegrity(worn, 4.0);
        ItemStack scratched = new ItemStack(ModItems.ALTYN_HELMET.get());
        BallisticArmorMath.setCurrentArmorIntegrity(scratched, 6.0);
        inventory.setItem(2, scratched);
        inventory.setItem(5, worn);
        // Resolves the kit item before the commands below refer to it by id.
        ModItems.FIELD_ARMOR_REPAIR_KIT.get();

        // The kits land in slot 0, which the use acts on; the 60 ticks let the use finish before
        // the checks.
        game.run("give bertsarmor:field_armor_repair_kit 2", "use", "tick 60");

        // The default cap is half the maximum integrity: 10 of 20.
        assertEquals(10.0, BallisticArmorMath.getCurrentArmorIntegrity(inventory.getItem(5)), 1e-9);
        // The helmet's 6 is above the vest's 4, so the helmet is left as it was.
        assertEquals(6.0, BallisticArmorMath.getCurrentArmorIntegrity(inventory.getItem(2)), 1e-9);
        // Two kits were given and one remains in slot 0.
        assertEquals(1, inventory.getItem(0).getCount());
    }

    @Test
    void refusesWithoutRepairableArmorAndKeepsTheKit() {
        StartedGame game = new StartedGame();
        ModItems.FIELD_ARMOR_REPAIR_KIT.get();
        List<String> shown = game.run("give bertsarmor:field_armor_repair_kit", "use", "tick 60");

        assertTrue(shown.contains("[action bar] item.bertsarmor.field_armor_repair_kit.no_target"), shown::toString);
        assertEquals(1, game.host.player().getInventory().getItem(0).getCount());
    }
}
