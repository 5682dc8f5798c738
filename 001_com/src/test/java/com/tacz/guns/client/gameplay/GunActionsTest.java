/*
 * Drives the local player's gun in a started game loaded with the test pack from
 * EntityKineticBulletTest. The gun is worked either by console key presses and ticks or by calling
 * the client and server gun operators directly. Each test then checks the gun's ammo, the
 * shooter's movement, the inventory, action-bar output and the recorded gun events. Static
 * listeners record which shooters fire or finish a reload on the client side. Each test starts a
 * fresh game in its own temporary folder, clears those lists, and resets the loader's game folder
 * after it ends.
 */
package com.tacz.guns.client.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.tacz.api.LogicalSide;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.entity.EntityKineticBulletTest;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local player's gun actions through the started mods, as the key handlers start them. */
public class GunActionsTest {
    /**
     * Item argument for the give command: ammo carrying the test pack's round id, which the rifle
     * below loads.
     */
    static final String ROUNDS = "tacz:ammo[custom_data={AmmoId:\"gtest:round\"}]";
    /** Client-side fire and finished-reload events seen, by shooter. */
    static final List<Entity> FIRED = new ArrayList<>();
    /**
     * Static like FIRED, so both outlive each test and must be cleared per test.
     */
    static final List<Entity> RELOADED = new ArrayList<>();

    static {
        // Registered once, when the class loads; server-side events of the same kinds are ignored.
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
        // Cleared after the start so each test sees only its own events, not those of earlier
        // tests or of starting up.
        game = EntityKineticBulletTest.start(gameDir);
        FIRED.clear();
        RELOADED.clear();
    }

    @AfterEach
    void resetGameDir() {
        // Keeps later tests from loading this test's temporary folder.
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void atTheConsoleRoundsAreLoadedWithTheReloadKeyAndFiredWithTheShootKey() {
        // Rounds go to slot 1, then an empty rifle with nothing chambered goes into the held slot
        // 0. The reload key loads it, and the ticks let each action run before the inventory is
        // listed.
        String shown = String.join("\n", game.run("select 1", "give " + ROUNDS + " 40", "select 0",
                EntityKineticBulletTest.gun("rifle", 0, false), "key key.tacz.reload.desc", "tick 5", "key key.tacz.shoot.desc",
                "tick 5", "inventory"));
        // 30 rounds go in; one press of the shoot key fires one of them, as the rifle is not automatic.
        assertTrue(shown.matches("(?s).*Slot 0: 1 tacz:modern_kinetic_gun \\{GunId:\"gtest:rifle\",GunCurrentAmmoCount:29,.*"), shown);
        // 40 were given and 30 loaded, so 10 stay in slot 1.
        assertTrue(shown.contains("Slot 1: 10 tacz:ammo"), shown);
        // The finished reload reached the shooter's own client.
        assertEquals(List.of(Minecraft.getInstance().player), RELOADED);
    }

    /** Puts the gun in hotbar slot 1 and takes it in hand, as the number key does. */
    private ItemStack draw(String name, int rounds) {
        // A fresh stack is written straight into the server player's slot 1; selecting that slot
        // and ticking makes it the held item.
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        ModItems.MODERN_KINETIC_GUN.setGunId(gun, Identifier.parse("gtest:" + name));
        ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(gun, rounds);
        Minecraft.getInstance().player.serverPlayer().getInventory().setItem(1, gun);
        game.run("select 1", "tick");
        return gun;
    }

    @Test
    void eachShotPushesTheShooterBackByItsAttachmentsRecoilPushOnTheGroundOrInTheAir() {
        LocalPlayer player = Minecraft.getInstance().player;
        ItemStack carbine = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        ModItems.MODERN_KINETIC_GUN.setGunId(carbine, Identifier.parse("gtest:carbine"));
        ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(carbine, 5);
        // The compensator sets the push the player gets; the zombie's carbine below lacks it and
        // is pushed far less.
        ModItems.MODERN_KINETIC_GUN.installAttachment(carbine, AttachmentItemBuilder.create().setId(Identifier.parse("gtest:comp")).build());
        player.serverPlayer().getInventory().setItem(1, carbine);
        game.run("select 1", "tick");
        // The player looks south: a push is northward, by the compensator's strength for the stance.
        player.setOnGround(true);
        IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        assertEquals(new Vec3(0, 0, -1), player.getDeltaMovement());
        player.setOnGround(false);
        // Cleared so the second reading shows only the air shot's push, not what the ground shot
        // left.
        player.setDeltaMovement(Vec3.ZERO);
        IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        assertEquals(new Vec3(0, 0, -3), player.getDeltaMovement());

        // A zombie's carbine has no compensator: the server pushes it by the gun's own strength in the air.
        Zombie zombie = new Zombie(game.host.server().overworld());
        // A copy, so the zombie holds its own stack and the player's slot 1 keeps the one draw
        // made.
        zombie.setItemInHand(InteractionHand.MAIN_HAND, draw("carbine", 5).copy());
        game.host.server().overworld().addFreshEntity(zombie);
        IGunOperator.fromLivingEntity(zombie).shoot(0, 0);
        assertEquals(new Vec3(0, 0, -0.25), zombie.getDeltaMovement());
    }

    @Test
    void aDrawnGunNeitherFiresNorUnloadsUntilItsDrawTimeIsOver() {
        LocalPlayer player = Minecraft.getInstance().player;
        ItemStack sidearm = draw("sidearm", 5);
        // The key press and three ticks fall inside the sidearm's draw time, so the server refuses
        // the shot and the magazine keeps all 5 rounds.
        game.run("key key.tacz.shoot.desc", "tick 3");
        assertFalse(IGunOperator.fromLivingEntity(player.serverPlayer()).shoot(0, 0));
        assertEquals(5, ModItems.MODERN_KINETIC_GUN.getCurrentAmmoCount(sidearm));
        // Output length before the unload, so only the lines it adds are compared.
        int shown = game.output.size();
        IClientPlayerGunOperator.fromLocalPlayer(player).unloadAmmo();
        assertEquals(List.of("[action bar] message.tacz.unload.cannot"), game.output.subList(shown, game.output.size()));
    }

    @Test
    void meleeStartsItsCooldownAndAimingFollowsTheAimTimeOnTheServerToo() {
        LocalPlayer player = Minecraft.getInstance().player;
        IGunOperator server = IGunOperator.fromLivingEntity(player.serverPlayer());
        draw("carbine", 5);
        // A melee press starts a cooldown on the server, and an unload right after it is refused.
        game.run("key key.tacz.melee.desc", "tick");
        assertTrue(server.getSynMeleeCoolDown() > 0);
        int shown = game.output.size();
        IClientPlayerGunOperator.fromLocalPlayer(player).unloadAmmo();
        assertEquals(List.of("[action bar] message.tacz.unload.cannot"), game.output.subList(shown, game.output.size()));

        // The carbine takes 100 s to aim; the rifle aims at once, and its shots then take the aimed spread.
        IClientPlayerGunOperator.fromLocalPlayer(player).aim(true);
        // One tick is short of the carbine's aim time, so the server's progress stays below 1.
        game.run("tick");
        assertTrue(server.getSynAimingProgress() < 1.0F);
        draw("rifle", 5);
        IClientPlayerGunOperator.fromLocalPlayer(player).aim(true);
        game.run("tick");
        assertEquals(1.0F, server.getSynAimingProgress());
        // With aiming complete on the server, the server player's shots take the aimed inaccuracy.
        assertEquals(InaccuracyType.AIM, InaccuracyType.getInaccuracyType(player.serverPlayer(), () -> 0));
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
        // The rifle holds 29 in the magazine plus one chambered, 30 rounds in all.
        game.run(EntityKineticBulletTest.gun("rifle", 29, true));

        // The 30 rounds fill the box from 25 to its capacity of 30, taking 5, and the other 25 go
        // loose into the inventory.
        IClientPlayerGunOperator.fromLocalPlayer(player).unloadAmmo();
        game.run("tick 3");
        ItemStack gun = player.getMainHandItem();
        assertEquals(0, ModItems.MODERN_KINETIC_GUN.getCurrentAmmoCount(gun));
        assertFalse(ModItems.MODERN_KINETIC_GUN.hasBulletInBarrel(gun));
        assertEquals(30, ModItems.AMMO_BOX.getAmmoCount(inventory.getItem(5)));
        // Loose rounds are summed over every slot, since the check does not fix where they land.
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
    void anInventoryFedGunDryFiresUntilARoundIsCarried() {
        LocalPlayer player = Minecraft.getInstance().player;
        // The belt gun is drawn with an empty magazine, and with no rounds carried a shot fires
        // nothing.
        draw("belt", 0);
        IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        assertEquals(List.of(), FIRED);
        ItemStack round = new ItemStack(ModItems.AMMO);
        ModItems.AMMO.setAmmoId(round, Identifier.parse("gtest:round"));
        // One loose round in slot 2; the tick lets the client see it before the next shot.
        player.serverPlayer().getInventory().setItem(2, round);
        game.run("tick");
        IClientPlayerGunOperator.fromLocalPlayer(player).shoot();
        assertEquals(List.of(player), FIRED);
    }

    @Test
    void fireReachesTrackingClients() {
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
        // FIRED keeps only client-side events, so the zombie appears in it only once its shot
        // reaches the client.
        game.run("tick 2");
        assertEquals(List.of(zombie), FIRED);
    }
}
