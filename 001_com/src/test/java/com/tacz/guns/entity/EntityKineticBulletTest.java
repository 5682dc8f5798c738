/*
 * Starts a game host with a written gun pack and checks what bullets from the modern kinetic gun
 * do: breaking glass or passing blocks by config, hit particles that only a nearby client sees,
 * head-shot boxes, armor-ignoring damage, target-hit advancement criteria and explosive rounds.
 * Each test gets a fresh game in a temporary folder. A test fires through the local player's gun
 * operator or a zombie's, then runs ticks so the bullet can fly. The static config values that
 * tests change, and the loader's game folder, are set back after each test.
 */
package com.tacz.guns.entity;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.advancement.TargetHitTrigger;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.config.util.AmmoBlockConfigRead;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.particles.BulletHoleOption;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.criterion.MinMaxBounds;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bullets fired from a held gun through the started mods: what they do to the blocks they hit. */
public class EntityKineticBulletTest {
    /** The player stands at 0.5 64 0.5 looking south: its eyes' line crosses the blocks at y 65. */
    static final BlockPos AHEAD = new BlockPos(0, 65, 3);
    /**
     * JUnit makes a new empty folder for each test, and start writes the pack into it.
     */
    @TempDir
    Path gameDir;
    /**
     * Set by startGame before each test.
     */
    StartedGame game;

    /**
     * A pack with a rifle, three explosive launchers (one breaking blocks, one a dud), a carbine that
     * pushes back (more with its compensator), aims and strikes slowly, a slow-drawn sidearm, a gun
     * fed from the inventory, one whose round half ignores armor, and their round.
     */
    public static void writePack(Path gameDir) throws IOException {
        // The meta file declares the gtest namespace, and every index entry points at data and
        // display ids inside it.
        Path data = gameDir.resolve("tacz/gun_pack/data/gtest");
        write(gameDir.resolve("tacz/gun_pack/gunpack.meta.json"), "{\"namespace\": \"gtest\"}");
        write(data.resolve("index/ammo/round.json"), "{\"name\": \"ammo.gtest.round\", \"display\": \"gtest:round_display\", \"stack_size\": 10}");
        // Each gun gets an index entry of type rifle that names a data file with its own name, so
        // only the data files below tell the guns apart.
        for (String gun : List.of("rifle", "launcher", "popper", "dud", "carbine", "sidearm", "belt", "piercer")) {
            write(data.resolve("index/guns/" + gun + ".json"), "{\"name\": \"gun.gtest." + gun + "\", \"display\": \"gtest:" + gun
                    + "_display\", \"data\": \"gtest:" + gun + "\", \"type\": \"rifle\"}");
        }
        write(data.resolve("data/guns/rifle.json"), "{\"ammo\": \"gtest:round\", \"ammo_amount\": 30, \"rpm\": 0}");
        // The three launchers differ only in their explosion block: popper turns destroy_block
        // off, and dud keeps it on but sets explode to false.
        write(data.resolve("data/guns/launcher.json"), "{\"ammo\": \"gtest:round\", \"ammo_amount\": 5, \"rpm\": 60000,"
                + " \"bullet\": {\"explosion\": {\"radius\": 1.5, \"damage\": 4, \"destroy_block\": true}}}");
        write(data.resolve("data/guns/popper.json"), "{\"ammo\": \"gtest:round\", \"ammo_amount\": 5, \"rpm\": 60000,"
                + " \"bullet\": {\"explosion\": {\"radius\": 1.5, \"damage\": 4, \"destroy_block\": false}}}");
        write(data.resolve("data/guns/dud.json"), "{\"ammo\": \"gtest:round\", \"ammo_amount\": 5, \"rpm\": 60000,"
                + " \"bullet\": {\"explosion\": {\"radius\": 1.5, \"destroy_block\": true, \"explode\": false}}}");
        write(data.resolve("data/guns/carbine.json"), "{\"ammo\": \"gtest:round\", \"rpm\": 0, \"aim_time\": 100, \"melee_cooldown\": 100,"
                + " \"allow_attachment_types\": [\"muzzle\"], \"recoil_push\": {\"ground_strength\": 0.5, \"air_strength\": 0.25}}");
        // The compensator is a muzzle attachment, and the carbine's allow_attachments tag lists
        // it.
        write(data.resolve("index/attachments/comp.json"), "{\"name\": \"c\", \"display\": \"gtest:c\", \"data\": \"gtest:comp\", \"type\": \"muzzle\"}");
        write(data.resolve("data/attachments/comp.json"), "{\"recoil_push\": {\"ground_strength\": 1, \"air_strength\": 3}}");
        write(data.resolve("tacz_tags/allow_attachments/carbine.json"), "[\"gtest:comp\"]");
        write(data.resolve("data/guns/sidearm.json"), "{\"ammo\": \"gtest:round\", \"draw_time\": 100}");
        write(data.resolve("data/guns/belt.json"), "{\"ammo\": \"gtest:round\", \"rpm\": 0, \"reload\": {\"type\": \"inventory\"}}");
        write(data.resolve("data/guns/piercer.json"), "{\"ammo\": \"gtest:round\", \"ammo_amount\": 5, \"rpm\": 0, \"bullet\": {\"armor_ignore\": 0.5}}");
    }

    /** The console's give line for a gun with rounds in the magazine (and one in the barrel). */
    public static String gun(String name, int rounds, boolean barrel) {
        // For example, gun("rifle", 30, false) gives the gun with GunId "gtest:rifle",
        // GunCurrentAmmoCount 30 and HasBulletInBarrel 0 in its custom data.
        return "give tacz:modern_kinetic_gun[custom_data={GunId:\"gtest:" + name + "\",GunCurrentAmmoCount:" + rounds
                + ",HasBulletInBarrel:" + (barrel ? "1" : "0") + "}]";
    }

    /** Starts the mods with the test gun pack in the game folder. */
    public static StartedGame start(Path gameDir) throws IOException {
        // The game folder is set and the pack is written before the game starts, so the pack is
        // already in place when the start reads that folder.
        FabricLoader.getInstance().setGameDir(gameDir);
        writePack(gameDir);
        return new StartedGame();
    }

    @BeforeEach
    void startGame() throws IOException {
        game = start(gameDir);
    }

    @AfterEach
    void reset() {
        // The config values are static and outlive a test, so each one a test may change is set
        // back here: no head-shot boxes, glass breakable, no pass-through blocks. The init calls
        // run again so their parsed copies match.
        SyncConfig.HEAD_SHOT_AABB.set(List.of());
        HeadShotAABBConfigRead.init(List.of());
        AmmoConfig.DESTROY_GLASS.set(true);
        AmmoConfig.PASS_THROUGH_BLOCKS.set(List.of());
        AmmoBlockConfigRead.init();
        // Clears the folder so the next start sets its own.
        FabricLoader.getInstance().setGameDir(null);
    }

    private ServerLevel level() {
        return game.host.server().overworld();
    }

    /** The player fires the held gun as the shoot key does, and the game runs on. */
    private void fire() {
        // Uses the client player's gun operator, the same call the shoot key makes, and then five
        // ticks let the bullet fly and hit.
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).shoot();
        game.run("tick 5");
    }

    private Block blockAt(BlockPos pos) {
        return level().getBlockState(pos).getBlock();
    }

    @Test
    void glassBreaksWithDestroyGlassOnlyAndPassThroughBlocksLetTheBulletOn() {
        game.run(gun("rifle", 30, false));
        level().setBlock(AHEAD, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        AmmoConfig.DESTROY_GLASS.set(false);
        fire();
        assertEquals(Blocks.GLASS, blockAt(AHEAD));
        // The glass stays, but the shot still used a round: 30 down to 29.
        assertEquals(29, ModItems.MODERN_KINETIC_GUN.getCurrentAmmoCount(Minecraft.getInstance().player.getMainHandItem()));

        AmmoConfig.DESTROY_GLASS.set(true);
        fire();
        assertEquals(Blocks.AIR, blockAt(AHEAD));

        // Stone stops a bullet (and isn't broken) until the config lets bullets through it.
        BlockPos behind = AHEAD.offset(0, 0, 3);
        level().setBlock(AHEAD, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level().setBlock(behind, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        fire();
        assertEquals(Blocks.STONE, blockAt(AHEAD));
        assertEquals(Blocks.GLASS, blockAt(behind));
        // init runs after set, so the new list is read before the next shot.
        AmmoConfig.PASS_THROUGH_BLOCKS.set(List.of("minecraft:stone"));
        AmmoBlockConfigRead.init();
        fire();
        assertEquals(Blocks.STONE, blockAt(AHEAD));
        // The bullet goes through the stone at z 3 and breaks the glass at z 6.
        assertEquals(Blocks.AIR, blockAt(behind));
    }

    @Test
    void hitBlockEffectsReachAPlayerInRangeOnly() {
        // Another shooter, a zombie with a gun; the player watches from 10 blocks, then from 100.
        Zombie zombie = new Zombie(level());
        // The zombie stands 20 blocks east of the player, and its shot hits the stone that is also
        // 20 east of AHEAD.
        zombie.setPos(20.5, 64, 0.5);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, gunStack("rifle", 5));
        level().addFreshEntity(zombie);
        level().setBlock(AHEAD.offset(20, 0, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // created() lists the particles the client engine has made, so the sizes taken before and
        // after a shot mark off the particles from that shot.
        var created = Minecraft.getInstance().particleEngine.created();
        int before = created.size();
        IGunOperator.fromLivingEntity(zombie).shoot(0, 0);
        game.run("tick 3");
        List<BulletHoleOption> holes = created.subList(before, created.size()).stream()
                .filter(BulletHoleOption.class::isInstance).map(BulletHoleOption.class::cast).toList();
        assertEquals(1, holes.size());
        // The one bullet hole is on the stone the zombie's bullet struck.
        assertEquals(AHEAD.offset(20, 0, 0), holes.get(0).getPos());

        // The server-side player moves 100 blocks further east. The zombie still fires, but the
        // client gets no hit effects.
        Minecraft.getInstance().player.serverPlayer().setPos(120.5, 64, 0.5);
        int after = created.size();
        IGunOperator.fromLivingEntity(zombie).shoot(0, 0);
        game.run("tick 3");
        assertTrue(created.subList(after, created.size()).stream().noneMatch(BulletHoleOption.class::isInstance));
        // Both shots used a round: 5 down to 3.
        assertEquals(3, ModItems.MODERN_KINETIC_GUN.getCurrentAmmoCount(zombie.getMainHandItem()));
    }

    @Test
    void aHitThrowsUpTheStruckBlocksParticlesAndThoseItsAmmoDisplayNames() throws IOException {
        // The round's display file is written after the start, and it sets two block particles and
        // four flames for each hit.
        write(gameDir.resolve("tacz/gun_pack/assets/gtest/display/ammo/round_display.json"), """
                {"hit_block_particle_count": 2, "hit_surface_particles": [{"name": "minecraft:flame", "count": 4}]}""");
        // What the client's resource reload runs.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        level().setBlock(AHEAD, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        var created = Minecraft.getInstance().particleEngine.created();
        int before = created.size();
        game.run(gun("rifle", 5, false));
        fire();
        // The copy fixes the list, because the sublist view would change as more particles are
        // made.
        List<ParticleOptions> hit = List.copyOf(created.subList(before, created.size()));
        // Each check passes the list as its message, so a failure shows what was made.
        assertEquals(1, hit.stream().filter(BulletHoleOption.class::isInstance).count(), hit.toString());
        assertEquals(2, hit.stream().filter(o -> o instanceof BlockParticleOption b && b.getType() == ParticleTypes.BLOCK).count(), hit.toString());
        assertEquals(4, hit.stream().filter(o -> o == ParticleTypes.FLAME).count(), hit.toString());
    }

    @Test
    void aShotThroughTheHeadBoxIsAHeadshotTheConfiguredOneElseTheOneAroundTheEyes() {
        List<Boolean> headShots = new ArrayList<>();
        // The PRE hurt event fires once per hit, and each hit records in order whether it was
        // judged a head shot.
        EntityHurtByGunEvent.PRE.register(event -> headShots.add(event.isHeadShot()));
        game.run(gun("rifle", 30, false));
        // The shot flies at 65.62, the player's eye height: 1.52 above this zombie's feet, 0.1 below its eyes.
        Zombie zombie = new Zombie(level());
        zombie.setPos(0.5, 64.1, 3.5);
        level().addFreshEntity(zombie);
        fire();
        // A configured box at the feet: the same shot is no headshot, one 0.32 above the feet is.
        SyncConfig.HEAD_SHOT_AABB.set(List.of("minecraft:zombie [-0.3, 0, -0.3, 0.3, 0.5, 0.3]"));
        // From the zombie's feet at 64.1, the box reaches up to 64.6, so the shot at 65.62 misses
        // it.
        HeadShotAABBConfigRead.init(SyncConfig.HEAD_SHOT_AABB.get());
        fire();
        // The feet are now at 65.3, so the shot at 65.62 is 0.32 up, inside the box's 0 to 0.5.
        zombie.setPos(0.5, 65.3, 3.5);
        fire();
        // The first shot hits the default box around the eyes, the second misses the configured
        // box, and the third hits it.
        assertEquals(List.of(true, false, true), headShots);
    }

    @Test
    void theArmorIgnoringShareOfARoundsDamagePassesTheTargetsArmorWhole() {
        Zombie zombie = new Zombie(level());
        zombie.setPos(0.5, 64.1, 3.5);
        // A transient modifier adds 20 armor points.
        zombie.getAttribute(Attributes.ARMOR).addOrUpdateTransientModifier(
                new AttributeModifier(Identifier.parse("gtest:plate"), 20, AttributeModifier.Operation.ADD_VALUE));
        level().addFreshEntity(zombie);
        game.run(gun("rifle", 30, false));
        fire();
        // The armor takes 80 % of a plain round's 5 damage, and of the half of this round's that doesn't ignore it.
        assertEquals(19.0F, zombie.getHealth(), 1e-4F);
        game.run(gun("piercer", 5, false));
        fire();
        // Half of 5 (2.5) passes whole, and the other 2.5 is cut to 0.5, so 3 is taken: 19 down to
        // 16.
        assertEquals(16.0F, zombie.getHealth(), 1e-4F);
    }

    @Test
    void aBulletOnATargetAwardsTheShootersTargetHitCriteriaThatItsDistanceMeets() {
        ServerPlayer player = game.host.player();
        Identifier advancement = Identifier.parse("gtest:target");
        for (double min : new double[]{2, 3}) {
            // Two listeners on the same advancement become the criteria "from 2.0" and "from 3.0",
            // with minimum distances of 2 and 3 and no maximum.
            TargetHitTrigger.INSTANCE.addPlayerListener(player.getAdvancements(), new CriterionTrigger.Listener<>(
                    new TargetHitTrigger.TriggerInstance(Optional.empty(), new MinMaxBounds.Doubles(Optional.of(min), Optional.empty())),
                    advancement, "from " + min));
        }
        level().setBlock(AHEAD, ModBlocks.TARGET.defaultBlockState(), Block.UPDATE_ALL);
        game.run(gun("rifle", 30, false));
        fire();
        // The target's face is 2.5 blocks from the player's eyes.
        assertTrue(player.getAdvancements().isAwarded(advancement, "from 2.0"));
        // At a distance of 2.5, the minimum of 2 is met and the minimum of 3 is not.
        assertFalse(player.getAdvancements().isAwarded(advancement, "from 3.0"));
    }

    /**
     * Builds the gun stack directly, for a mob that can't take a give command; it sets only the
     * gun id and the magazine count.
     */
    private static ItemStack gunStack(String name, int rounds) {
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        ModItems.MODERN_KINETIC_GUN.setGunId(stack, Identifier.parse("gtest:" + name));
        ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(stack, rounds);
        return stack;
    }

    @Test
    void anExplosiveRoundBreaksBlocksOnlyWhenItsDataSaysSo() {
        level().setBlock(AHEAD, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // A second stone above the struck one shows whether the blast reaches past the block it
        // hit.
        level().setBlock(AHEAD.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.run(gun("popper", 5, false));
        fire();
        // popper's blast has destroy_block off, so the stone stays.
        assertEquals(Blocks.STONE, blockAt(AHEAD));
        // A round whose blast would break blocks, but that doesn't explode.
        game.run(gun("dud", 5, false));
        fire();
        assertEquals(Blocks.STONE, blockAt(AHEAD));

        // Farther than the radius of 1.5 from the blast: kept.
        BlockPos far = AHEAD.offset(0, 0, 3);
        level().setBlock(far, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.run(gun("launcher", 5, false));
        fire();
        // The launcher breaks the struck stone and the one a block above it, which is within the
        // radius of 1.5.
        assertEquals(Blocks.AIR, blockAt(AHEAD));
        assertEquals(Blocks.AIR, blockAt(AHEAD.above()));
        assertEquals(Blocks.STONE, blockAt(far));
    }
}
