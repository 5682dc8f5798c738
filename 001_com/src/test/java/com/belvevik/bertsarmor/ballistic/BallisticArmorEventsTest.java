package com.belvevik.bertsarmor.ballistic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvevik.bertsarmor.item.ModItems;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A gun-mod bullet against a wearer of ballistic armor, through the started mods. */
class BallisticArmorEventsTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void aBodyShotIsTakenByTheChestPieceWhichLosesIntegrity() throws Exception {
        StartedGame game = EntityKineticBulletTest.start(gameDir);
        ServerPlayer player = game.host.player();
        ItemStack vest = new ItemStack(ModItems.SIX_B45_BODY_ARMOR.get());
        double before = BallisticArmorMath.getCurrentArmorIntegrity(vest);
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        float health = player.getHealth();

        // A zombie 4 blocks south fires a rifle round north, a little down: it hits the player's chest.
        Zombie zombie = new Zombie(player.level());
        zombie.setPos(0.5, 64, 4.5);
        ItemStack gun = new ItemStack(com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN);
        com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN.setGunId(gun, Identifier.parse("gtest:rifle"));
        com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(gun, 1);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, gun);
        player.level().addFreshEntity(zombie);
        IGunOperator.fromLivingEntity(zombie).shoot(8, 180);
        game.run("tick 3");

        double after = BallisticArmorMath.getCurrentArmorIntegrity(player.getItemBySlot(EquipmentSlot.CHEST));
        assertTrue(after < before, before + " -> " + after);
        // The round's 5 damage is absorbed (in part) by the plate.
        assertTrue(health - player.getHealth() < 5.0F, health + " -> " + player.getHealth());
    }
}
