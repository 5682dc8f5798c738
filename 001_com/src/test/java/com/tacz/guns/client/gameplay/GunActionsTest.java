package com.tacz.guns.client.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.tacz.api.LogicalSide;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.entity.EntityKineticBulletTest;
import com.tacz.guns.init.ModItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local player's gun actions through the started mods, as the key handlers start them. */
public class GunActionsTest {
    static final String ROUNDS = "tacz:ammo[custom_data={AmmoId:\"gtest:round\"}]";
    /** Client-side fire and finished-reload events seen, by shooter. */
    static final List<Entity> FIRED = new ArrayList<>();
    static final List<Entity> RELOADED = new ArrayList<>();

    static {
        GunFirePostEvent.EVENT.register(event -> {
            if (event.getLogicalSide() == LogicalSide.CLIENT) FIRED.add(event.getShooter());
        });
        GunFinishReloadEvent.EVENT.register(event -> {
            if (event.getLogicalSide() == LogicalSide.CLIENT) RELOADED.add(event.getShooter());
        });
    }

    @TempDir
    Path gameDir;
    StartedGame game;

    @BeforeEach
    void startGame() throws Exception {
        game = EntityKineticBulletTest.start(gameDir);
        FIRED.clear();
        RELOADED.clear();
    }

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void atTheConsoleRoundsAreLoadedWithTheReloadKeyAndFiredWithTheShootKey() {
        String shown = String.join("\n", game.run("select 1", "give " + ROUNDS + " 40", "select 0",
                EntityKineticBulletTest.gun("rifle", 0, false), "key key.tacz.reload.desc", "tick 5", "key key.tacz.shoot.desc",
                "tick 5", "inventory"));
        // 30 rounds go in; the shoot key fires at the press and while held (this rifle allows 1000 shots a second).
        assertTrue(shown.matches("(?s).*Slot 0: 1 tacz:modern_kinetic_gun \\{GunId:\"gtest:rifle\",GunCurrentAmmoCount:2[89],.*"), shown);
        assertTrue(shown.contains("Slot 1: 10 tacz:ammo"), shown);
    }

    @Test
    void unloadPutsTheRoundsIntoAMatchingAmmoBoxFirstThenTheInventory() {
        LocalPlayer player = Minecraft.getInstance().player;
        Inventory inventory = player.serverPlayer().getInventory();
        // A box of 25 of the gun's rounds; at level 0 it holds 3 stacks of 10.
        ItemStack box = new ItemStack(ModItems.AMMO_BOX);
        ModItems.AMMO_BOX.setAmmoId(box, net.minecraft.resources.Identifier.parse("gtest:round"));
        ModItems.AMMO_BOX.setAmmoCount(box, 25);
        inventory.setItem(5, box);
        game.run(EntityKineticBulletTest.gun("rifle", 29, true));

        IClientPlayerGunOperator.fromLocalPlayer(player).unloadAmmo();
        game.run("tick 3");
        ItemStack gun = player.getMainHandItem();
        assertEquals(0, ModItems.MODERN_KINETIC_GUN.getCurrentAmmoCount(gun));
        assertFalse(ModItems.MODERN_KINETIC_GUN.hasBulletInBarrel(gun));
        assertEquals(30, ModItems.AMMO_BOX.getAmmoCount(inventory.getItem(5)));
        int loose = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(ModItems.AMMO)) loose += inventory.getItem(slot).getCount();
        }
        assertEquals(25, loose);

        // An empty gun has nothing to unload: the player is told so.
        IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder().cancelPendingActions();
        int shown = game.output.size();
        IClientPlayerGunOperator.fromLocalPlayer(player).unloadAmmo();
        assertEquals(List.of("[action bar] message.tacz.unload.no_ammo"), game.output.subList(shown, game.output.size()));
    }

    @Test
    void fireReachesTrackingClientsAndFinishReloadTheShooterToo() {
        LocalPlayer player = Minecraft.getInstance().player;
        // A zombie with a gun near the player; the client's copy of the level holds it as the player tracks it.
        Zombie zombie = new Zombie(game.host.server().overworld());
        zombie.setPos(4.5, 64, 0.5);
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        ModItems.MODERN_KINETIC_GUN.setGunId(gun, net.minecraft.resources.Identifier.parse("gtest:rifle"));
        ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(gun, 3);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, gun);
        game.host.server().overworld().addFreshEntity(zombie);
        Minecraft.getInstance().level.getAllEntities().add(zombie);
        IGunOperator.fromLivingEntity(zombie).shoot(0, 0);
        game.run("tick 2");
        assertEquals(List.of(zombie), FIRED);

        // The player reloads an empty rifle from 40 loose rounds: 30 go in, and its own client hears of it.
        game.run("give " + ROUNDS + " 40");
        player.serverPlayer().getInventory().setItem(3, player.getMainHandItem().copy());
        game.run(EntityKineticBulletTest.gun("rifle", 0, false));
        IClientPlayerGunOperator.fromLocalPlayer(player).reload();
        game.run("tick 5");
        assertEquals(30, ModItems.MODERN_KINETIC_GUN.getCurrentAmmoCount(player.getMainHandItem()));
        assertEquals(10, player.serverPlayer().getInventory().getItem(3).getCount());
        assertEquals(1, RELOADED.size());
        assertSame(player, RELOADED.get(0));
    }
}
