/*
 * Drives the equipment mod through a started game. It checks that melee and throwable data from
 * the test pack reach a joining player, that a knife hits with its pack damage and cooldown, and
 * that a swing at no entity reaches only as far as the weapon. It also checks that the stun
 * grenade stuns the player and that the deafening fades to zero.
 */
package me.melnerex.lrtactical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import host.StartedGame;
import me.melnerex.lrtactical.client.audio.DeafenState;
import me.melnerex.lrtactical.entity.StunGrenadeEntity;
import me.melnerex.lrtactical.init.ModEffects;
import me.melnerex.lrtactical.network.message.ClientMessageMeleeSwing;
import me.melnerex.lrtactical.resource.CommonAssetsManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

/** The equipment companion through the started mods: content, melee, pack data sync and the stun grenade. */
public class EquipmentModTest {
    private static final Identifier KNIFE = Identifier.fromNamespaceAndPath("lrtactical_test", "knife");

    @Test
    void packDataLoadedOnReloadIsSyncedToAJoiningPlayer() {
        // Clears the synced data first, so the values asserted next can only come from the new
        // game's join.
        CommonAssetsManager.synced().fromNetwork(Map.of());
        new StartedGame();
        assertEquals(6.0F, CommonAssetsManager.synced().getMeleeIndexManager().getData(KNIFE).getDamage());
        assertEquals(2, CommonAssetsManager.synced().getThrowableIndexManager()
                .getData(Identifier.fromNamespaceAndPath("lrtactical_test", "short_fuse")).getFuse());
    }

    @Test
    void meleeWeaponHitsWithItsPackDamageThenWaitsForItsCooldown() {
        StartedGame game = new StartedGame();
        ServerPlayer player = game.host.player();
        // The stand starts at 20 health, and each knife hit takes 6.
        ArmorStand target = stand(game, 2.0);

        game.run("give lrtactical:stun_grenade");
        // A stun grenade in hand leaves the attack to vanilla handling.
        assertEquals(InteractionResult.PASS, attack(player, target));
        game.run("give lrtactical:melee_weapon[lrtactical:melee_id=\"lrtactical_test:knife\"]");
        assertEquals(InteractionResult.SUCCESS, attack(player, target));
        assertEquals(14.0F, target.getHealth());
        // Within the knife's 5 tick cooldown the weapon does not strike.
        assertEquals(InteractionResult.FAIL, attack(player, target));
        game.run("tick 5");
        assertEquals(InteractionResult.SUCCESS, attack(player, target));
        assertEquals(8.0F, target.getHealth());
    }

    @Test
    void aSwingAtNoEntityReachesAsFarAsTheWeapon() {
        StartedGame game = new StartedGame();
        // The knife reaches 4 blocks, so only the nearer stand is in range.
        ArmorStand near = stand(game, 4.0);
        ArmorStand far = stand(game, 5.5);
        game.run("give lrtactical:melee_weapon[lrtactical:melee_id=\"lrtactical_test:knife\"]");
        // What the client sends for an attack click that aimed at no entity; the knife reaches 4 blocks.
        ClientPlayNetworking.send(new ClientMessageMeleeSwing());
        game.run("tick");
        assertEquals(14.0F, near.getHealth());
        assertEquals(20.0F, far.getHealth());
    }

    @Test
    void stunGrenadeStunsThePlayerAndTheDeafeningFades() {
        StartedGame game = new StartedGame();
        // The short fuse runs out in 2 ticks, close to the player.
        game.run("give lrtactical:stun_grenade[lrtactical:throwable_id=\"lrtactical_test:short_fuse\"]", "use", "tick");
        // Once the grenade goes off, its entity is gone from the world.
        assertTrue(game.host.server().overworld().getAllEntities().stream().noneMatch(StunGrenadeEntity.class::isInstance));
        assertTrue(game.host.player().hasEffect(ModEffects.STUNNED));
        // The level is kept so the next check can see it fall.
        float deaf = DeafenState.getLevel();
        assertTrue(deaf > 0.0F);
        game.run("tick 5");
        assertTrue(DeafenState.getLevel() < deaf && DeafenState.getLevel() > 0.0F);
        game.run("tick 30");
        // After 36 ticks in all, the deafening is fully gone.
        assertEquals(0.0F, DeafenState.getLevel());
    }

    /** A stand that many blocks ahead of the player, who looks south. */
    private static ArmorStand stand(StartedGame game, double z) {
        ArmorStand stand = new ArmorStand(game.host.player().level(), 0.5, 64.0, z);
        game.host.player().level().addFreshEntity(stand);
        return stand;
    }

    private static InteractionResult attack(ServerPlayer player, ArmorStand target) {
        // Fires the attack callback directly, as a click on the target would, with no hit result.
        return AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null);
    }
}
