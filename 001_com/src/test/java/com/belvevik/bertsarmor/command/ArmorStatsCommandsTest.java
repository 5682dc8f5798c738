/*
 * Runs the stats command once with no armor worn and once with a classed vest at integrity 12.5.
 * Output is checked by translation keys and their arguments, not by rendered text.
 */
package com.belvevik.bertsarmor.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvevik.bertsarmor.ballistic.BallisticArmorMath;
import com.belvevik.bertsarmor.item.ModItems;

import host.StartedGame;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ArmorStatsCommandsTest {
    @Test
    void printsTheClassAndIntegrityOfWornArmorOrSaysThereIsNone() {
        StartedGame game = new StartedGame();
        List<String> none = game.run("/bertsarmor stats");
        assertTrue(none.toString().contains("commands.bertsarmor.stats.none"), none::toString);

        ItemStack vest = new ItemStack(ModItems.SIX_B45_BODY_ARMOR.get());
        BallisticArmorMath.setCurrentArmorIntegrity(vest, 12.5);
        game.host.player().setItemSlot(EquipmentSlot.CHEST, vest);
        List<String> shown = game.run("/bertsarmor stats");
        // The piece message carries the slot name first and the armor class among its later
        // arguments. The integrity message gives current then maximum, 12.5 of 20.0.
        assertTrue(shown.toString().contains("commands.bertsarmor.stats.piece [chest, "), shown::toString);
        assertTrue(shown.toString().contains(", " + BallisticArmorMath.getArmorClass(vest) + ", "), shown::toString);
        assertTrue(shown.toString().contains("commands.bertsarmor.stats.integrity [12.5, 20.0]"), shown::toString);
    }
}
