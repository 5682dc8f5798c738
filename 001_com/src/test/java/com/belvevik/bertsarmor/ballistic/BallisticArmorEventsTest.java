/*
 * Drives the ballistic armor handlers in a started game. One test has a gun-carrying zombie shoot
 * a player wearing a classed vest, then checks that the vest loses integrity and the player takes
 * less than the round's damage. The other calls the pre-hurt handler directly on an armored
 * zombie, swaps in a fresh chest stack and kills the zombie. It then checks that the dropped vest
 * carries the integrity left by the hit. The nested zombie class supplies the per-entity armor
 * data and drop capture by delegating to a mixin instance and calling its hooks itself.
 */
package com.belvevik.bertsarmor.ballistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.tacz.api.LogicalSide;

import com.belvevik.bertsarmor.fabric.PersistentArmorData;
import com.belvevik.bertsarmor.fabric.mixin.EntityArmorDataMixin;
import com.belvevik.bertsarmor.item.ModItems;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A gun-mod bullet against a wearer of ballistic armor, through the started mods. */
class BallisticArmorEventsTest {
    /**
     * Temporary game folder handed to the bullet test's start helper.
     */
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        // Clears any game folder set on the shared loader so it does not carry into the next test.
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
        // Only one round is loaded, which is enough for the single shoot call below.
        com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(gun, 1);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, gun);
        player.level().addFreshEntity(zombie);
        // The values 8 and 180 give the slight downward aim and the northward heading described in
        // the comment above.
        IGunOperator.fromLivingEntity(zombie).shoot(8, 180);
        // The ticks let the spawned bullet travel and hit before the checks.
        game.run("tick 3");

        double after = BallisticArmorMath.getCurrentArmorIntegrity(player.getItemBySlot(EquipmentSlot.CHEST));
        assertTrue(after < before, before + " -> " + after);
        // The round's 5 damage is absorbed (in part) by the plate.
        assertTrue(health - player.getHealth() < 5.0F, health + " -> " + player.getHealth());
    }

    @Test
    void theIntegrityOfTheLastHitIsRestoredIntoADroppedStackThatLostIt() {
        StartedGame game = new StartedGame();
        ArmoredZombie zombie = new ArmoredZombie(game.host.player().level());
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.SIX_B45_BODY_ARMOR.get()));
        // A hand-built event runs the armor handler against the armored zombie's chest piece
        // without spawning a bullet.
        BallisticArmorEvents.onGunHurtPre(new EntityHurtByGunEvent.Pre(new Zombie(zombie.level()), zombie, null,
                Identifier.parse("gtest:rifle"), 5.0F, false, 1.0F, LogicalSide.SERVER));
        double hit = BallisticArmorMath.getCurrentArmorIntegrity(zombie.getItemBySlot(EquipmentSlot.CHEST));
        // A fresh stack reads MAX_INTEGRITY, so any absorbed hit must bring it below that.
        assertTrue(hit < BallisticArmorMath.MAX_INTEGRITY);

        // The worn stack loses its stored value; the drop gets the remembered one.
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.SIX_B45_BODY_ARMOR.get()));
        // Death runs the overridden dropAllDeathLoot, which captures the spawned drops and hands
        // them to onLivingDrops.
        zombie.die(new DamageSource("generic", null));
        // The drops list is the capture recorded by the overridden dropAllDeathLoot.
        ItemStack dropped = zombie.drops.getFirst().getItem();
        assertEquals(hit, BallisticArmorMath.getCurrentArmorIntegrity(dropped), 1e-9);
    }

    /**
     * A test entity with the state and the drop hooks that EntityArmorDataMixin and LivingArmorMixin
     * add (the host applies no mixins): EntityArmorDataMixin's drop hook is called as Mixin would;
     * LivingArmorMixin's hooks cast their target to the entity, so their two calls are made here.
     */
    private static final class ArmoredZombie extends Zombie implements PersistentArmorData {
        /**
         * Per-entity armor data held in an anonymous subclass of the mixin class; the
         * PersistentArmorData methods below delegate to it.
         */
        private final PersistentArmorData data = new EntityArmorDataMixin() { };
        /**
         * Empty until the zombie dies, then holds the drops captured during death loot.
         */
        private List<ItemEntity> drops = List.of();

        ArmoredZombie(Level level) {
            super(level);
        }

        @Override
        protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
            // Capture opens before the superclass spawns any loot and closes after it, so stacks
            // spawned during death fall inside it and onLivingDrops gets that list.
            bertsarmor$beginDrops();
            super.dropAllDeathLoot(level, source);
            drops = bertsarmor$endDrops();
            BallisticArmorEvents.onLivingDrops(this, drops);
        }

        @Override
        public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float y) {
            // The real drop is spawned first and then passed to the mixin's drop hook as the
            // callback's return value, matching a hook that runs after the method returns.
            ItemEntity drop = super.spawnAtLocation(level, stack, y);
            try {
                Method hook = EntityArmorDataMixin.class.getDeclaredMethod("bertsarmor$drop", ServerLevel.class, ItemStack.class,
                        float.class, CallbackInfoReturnable.class);
                hook.setAccessible(true);
                // The callback is built with the method name, cancellable set to false and the
                // spawned entity as its return value.
                hook.invoke(data, level, stack, y, new CallbackInfoReturnable<>("spawnAtLocation", false, drop));
            } catch (ReflectiveOperationException e) {
                // A hook that cannot be found or invoked fails the test instead of quietly
                // skipping the drop logic.
                throw new AssertionError(e);
            }
            return drop;
        }

        public CompoundTag bertsarmor$data() {
            return data.bertsarmor$data();
        }

        public void bertsarmor$beginDrops() {
            data.bertsarmor$beginDrops();
        }

        public void bertsarmor$captureDrop(ItemEntity drop) {
            data.bertsarmor$captureDrop(drop);
        }

        public List<ItemEntity> bertsarmor$endDrops() {
            return data.bertsarmor$endDrops();
        }
    }
}
