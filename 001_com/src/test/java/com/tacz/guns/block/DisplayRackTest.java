/*
 * Starts a fresh game for each test and drives it with console commands (give, use, attack, craft,
 * break, tick) aimed at fixed blocks and points within them. The test then reads block states and
 * the rack block entities back from the overworld. Display cases are checked for taking, turning
 * and returning guns, and for locking alone or together with a linked case. Pegboards are checked
 * for the item white- and blacklists in SyncConfig, dyeing and colour inheritance, corner
 * mirroring and drops on a shape change. The lists are static config, so each test clears them and
 * rereads them afterwards. One test starts its own game over a written server config file.
 */
package com.tacz.guns.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.block.entity.DisplayRackBlockEntity;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.client.gui.overlay.DisplayCaseLockHint;
import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.item.GunPegboardItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Display cases and pegboards through the started mods, as a player uses them at the console. */
public class DisplayRackTest {
    // The player stands at 0.5 64 0.5 looking south; racks placed from there face north, towards it.
    private static final BlockPos CASE = new BlockPos(0, 64, 3);
    /**
     * Two blocks east of the case in the same row, so a board placed here also faces north towards
     * the player.
     */
    private static final BlockPos BOARD = new BlockPos(2, 64, 3);
    // On the back panel (and on the board's plate): column 2, row 1, which is slot 6.
    private static final String SLOT_6 = " at 0.6 0.3 0.8125";
    /**
     * Replaced by the config test at 502 and 503 with a game started over its own folder.
     */
    private StartedGame game;
    private ServerLevel level;

    @BeforeEach
    void start() {
        game = new StartedGame();
        level = game.host.server().overworld();
    }

    @AfterEach
    void resetLists() {
        // Clearing the lists is not enough on its own. canPlace reads what init last loaded, as
        // 484 to 486 show, so init runs again.
        SyncConfig.GUN_PEGBOARD_BLACKLIST_ITEMS.set(List.of());
        SyncConfig.GUN_PEGBOARD_WHITELIST_ITEMS.set(List.of());
        GunPegboardItemConfigRead.init();
    }

    /**
     * The cast holds for both the case and the pegboard, whose entity 525 casts on to
     * GunPegboardBlockEntity.
     */
    private DisplayRackBlockEntity rack(BlockPos pos) {
        return (DisplayRackBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void displayCaseTakesAGunRotatesItAndGivesItBack() {
        game.run("give tacz:gun_display_case", "use 0 64 3");
        assertEquals(Direction.NORTH, level.getBlockState(CASE).getValue(GunDisplayCaseBlock.FACING));
        assertTrue(level.getBlockState(CASE).getValue(GunDisplayCaseBlock.LOCKED));
        // A new case is locked: sneak-use with an empty hand opens it.
        game.run("use 0 64 3 sneak");
        assertFalse(level.getBlockState(CASE).getValue(GunDisplayCaseBlock.LOCKED));

        // The last output line reports the use that hung the gun.
        String put = game.run("give tacz:modern_kinetic_gun", "use 0 64 3" + SLOT_6).getLast();
        assertTrue(put.contains("tacz:modern_kinetic_gun"), put);
        assertTrue(rack(CASE).getItem(6).is(ModItems.MODERN_KINETIC_GUN));
        assertTrue(game.host.player().getMainHandItem().isEmpty());

        // A use on a filled slot turns its item instead of taking it, so the rotation goes from 0
        // to 1.
        game.run("use 0 64 3" + SLOT_6);
        assertEquals(1, rack(CASE).getRotation(6));

        // An attack on the filled slot hands the gun back; the player's hand was emptied at 423,
        // so the gun lands there.
        String back = game.run("attack 0 64 3" + SLOT_6).getLast();
        assertTrue(back.contains("picked up [1 tacz:modern_kinetic_gun"), back);
        assertTrue(game.host.player().getMainHandItem().is(ModItems.MODERN_KINETIC_GUN));
        assertTrue(rack(CASE).getItem(6).isEmpty());
    }

    @Test
    void pegboardTakesAGunRotatesItAndGivesItBack() {
        game.run("give tacz:gun_pegboard", "use 2 64 3", "give tacz:modern_kinetic_gun");
        // The plate's side edge is on no slot.
        game.run("use 2 64 3 at 0 0.3 0.9");
        assertTrue(game.host.player().getMainHandItem().is(ModItems.MODERN_KINETIC_GUN));
        // Aimed at slot 6 this time, the same held gun is hung.
        game.run("use 2 64 3" + SLOT_6);
        assertFalse(rack(BOARD).getItem(6).isEmpty());
        // The first use at 440 only hung the gun, so these two uses take its rotation from 0 to 2.
        game.run("use 2 64 3" + SLOT_6, "use 2 64 3" + SLOT_6);
        assertEquals(2, rack(BOARD).getRotation(6));

        String back = game.run("attack 2 64 3" + SLOT_6).getLast();
        assertTrue(back.contains("picked up [1 tacz:modern_kinetic_gun"), back);
        assertTrue(rack(BOARD).getItem(6).isEmpty());
    }

    @Test
    void connectedCasesLockAndUnlockTogether() {
        // The second case goes on top of the first, clicked against it, so the two link.
        game.run("give tacz:gun_display_case 2", "use 0 64 3", "use 0 64 3 at 0.5 1.0 0.6");
        BlockPos upper = CASE.above();
        // The UP and DOWN state values record the link between the two cases.
        assertTrue(level.getBlockState(CASE).getValue(GunDisplayCaseBlock.UP));
        assertTrue(level.getBlockState(upper).getValue(GunDisplayCaseBlock.DOWN));

        // A sneak-use on the lower case unlocks both. A sneak-use on the upper one at 65 locks
        // both again, so the toggle spreads from either end of the link.
        game.run("use 0 64 3 sneak");
        assertFalse(level.getBlockState(CASE).getValue(GunDisplayCaseBlock.LOCKED));
        assertFalse(level.getBlockState(upper).getValue(GunDisplayCaseBlock.LOCKED));
        game.run("use 0 65 3 sneak");
        assertTrue(level.getBlockState(CASE).getValue(GunDisplayCaseBlock.LOCKED));
        assertTrue(level.getBlockState(upper).getValue(GunDisplayCaseBlock.LOCKED));

        // Aiming at the locked case, the empty-hand use key (GunInputHandler's call) shows the hint.
        game.run("use 0 64 3 at 0.5 0.5 0.3");
        Minecraft client = Minecraft.getInstance();
        // Called directly, as the input handler would call it, because the console has no key
        // press.
        DisplayCaseLockHint.onEmptyHandUse(client);
        // The extractor records the text drawn into it, so the hint can be found in hud.texts.
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        DisplayCaseLockHint.render(hud, client.getDeltaTracker());
        assertTrue(hud.texts.toString().contains("gui.tacz.display_case.locked_hint"), hud.texts.toString());

        // Locked, a case neither takes a gun nor gives one back.
        game.run("give tacz:modern_kinetic_gun", "use 0 64 3" + SLOT_6, "attack 0 64 3" + SLOT_6);
        // Every slot of the face is checked, not only slot 6, so a gun hung anywhere on that face
        // would fail the test.
        for (int slot = 0; slot < DisplayRackBlockEntity.SLOTS_PER_FACE; slot++) {
            assertTrue(rack(CASE).getItem(slot).isEmpty());
        }
        assertTrue(game.host.player().getMainHandItem().is(ModItems.MODERN_KINETIC_GUN));
    }

    @Test
    void aBlacklistedItemIsRefusedAndTheBlacklistWins() {
        // With both lists empty, a diamond is refused. A whitelist entry admits it, and once the
        // diamond is on both lists, the blacklist decides.
        assertFalse(GunPegboardItemConfigRead.canPlace(new ItemStack(Items.DIAMOND)));
        SyncConfig.GUN_PEGBOARD_WHITELIST_ITEMS.set(List.of("minecraft:diamond"));
        GunPegboardItemConfigRead.init();
        assertTrue(GunPegboardItemConfigRead.canPlace(new ItemStack(Items.DIAMOND)));

        SyncConfig.GUN_PEGBOARD_BLACKLIST_ITEMS.set(List.of("tacz:modern_kinetic_gun", "minecraft:diamond"));
        GunPegboardItemConfigRead.init();
        assertFalse(GunPegboardItemConfigRead.canPlace(new ItemStack(Items.DIAMOND)));
        // The gun is blacklisted too, so the board refuses it and it stays in hand.
        game.run("give tacz:gun_pegboard", "use 2 64 3", "give tacz:modern_kinetic_gun", "use 2 64 3" + SLOT_6);
        assertTrue(rack(BOARD).getItem(6).isEmpty());
        assertTrue(game.host.player().getMainHandItem().is(ModItems.MODERN_KINETIC_GUN));
    }

    @Test
    void aWhitelistWrittenToTheServerConfigBeforeTheServerStartsIsTheOneARackAppliesUntilTheFileChanges(@TempDir Path gameDir) throws IOException {
        // Written before the game folder is set and the game started, so the server reads this
        // whitelist as it starts.
        Path config = Files.createDirectories(gameDir.resolve("config")).resolve("tacz-server.toml");
        Files.writeString(config, "[sync]\nGunPegboardWhitelistItems = [\"minecraft:diamond\"]\n");
        FabricLoader.getInstance().setGameDir(gameDir);
        try {
            game = new StartedGame();
            level = game.host.server().overworld();
            game.run("give tacz:gun_pegboard 2", "use 2 64 3", "give minecraft:diamond 2", "use 2 64 3" + SLOT_6);
            assertTrue(rack(BOARD).getItem(6).is(Items.DIAMOND));

            // Edited while the server runs, the file is read again on the next tick.
            Files.writeString(config, "[sync]\nGunPegboardBlacklistItems = [\"minecraft:diamond\"]\n");
            // Slot 6 holds the first diamond, so the second is aimed at slot 5; the file now
            // blacklists diamonds, so slot 5 stays empty.
            game.run("tick 1", "use 2 64 3 at 0.4 0.3 0.8125");
            assertTrue(rack(BOARD).getItem(5).isEmpty());
        } finally {
            FabricLoader.getInstance().setGameDir(null);
        }
    }

    @Test
    void aPegboardDyedOnACraftingGridPlacesAColouredBoardThatNeighboursMatch() {
        // A second board in the grid is no recipe.
        assertEquals("No recipe for that grid", game.run("craft tacz:gun_pegboard tacz:gun_pegboard minecraft:red_dye").getLast());
        // The held board and the dye with empty cells between them make the dye recipe; the
        // crafted board replaces the one in hand.
        String crafted = game.run("give tacz:gun_pegboard", "craft hand - - - minecraft:red_dye").getLast();
        assertTrue(crafted.startsWith("Crafted 1 tacz:gun_pegboard"), crafted);
        // The colour the crafted item reports is expected again on the placed block entity at 526.
        assertEquals(0xB02E26, GunPegboardItem.getColor(game.host.player().getMainHandItem()));

        game.run("use 2 64 3");
        GunPegboardBlockEntity board = (GunPegboardBlockEntity) rack(BOARD);
        assertEquals(0xB02E26, board.getColor());
        // A board dyed by its own recipe has not inherited its colour, and its DYED state is set.
        assertFalse(board.hasInheritedColor());
        assertTrue(level.getBlockState(BOARD).getValue(GunPegboardBlock.DYED));

        // An undyed board placed against the coloured one takes its colour.
        game.run("give tacz:gun_pegboard", "use 2 64 3 at 0.5 0.5 0.8125");
        GunPegboardBlockEntity front = (GunPegboardBlockEntity) rack(new BlockPos(2, 64, 2));
        assertEquals(0xB02E26, front.getColor());
        assertTrue(front.hasInheritedColor());

        // Broken, each board drops itself (its loot table); only the board dyed itself keeps the dye.
        game.run("break 2 64 3", "break 2 64 2");
        var inventory = game.host.player().getInventory();
        // Colours are read in inventory slot order: the dyed board keeps its colour, while the
        // board that only inherited a colour drops as an item reporting −1.
        assertEquals(List.of(0xB02E26, -1), java.util.stream.IntStream.range(0, inventory.getContainerSize()).mapToObj(inventory::getItem)
                .filter(stack -> stack.is(ModItems.GUN_PEGBOARD)).map(GunPegboardItem::getColor).toList());
    }

    @Test
    void aCornerBoardMirrorsDataSavedByTheOppositeCorner() {
        // Set directly, without a placement, so the corner shape is fixed and no neighbour sets
        // it.
        BlockState right = ModBlocks.GUN_PEGBOARD.defaultBlockState().setValue(GunPegboardBlock.SHAPE, PegboardShape.CORNER_RIGHT);
        level.setBlock(BOARD, right, Block.UPDATE_ALL);
        DisplayRackBlockEntity saving = rack(BOARD);
        // setItem reports whether the slot took the item.
        assertTrue(saving.setItem(5, new ItemStack(ModItems.MODERN_KINETIC_GUN)));
        // Three turns give rotation 3, which the tag saves along with slot 5.
        for (int i = 0; i < 3; i++) {
            saving.rotateItem(5);
        }
        CompoundTag saved = saving.saveWithoutMetadata();

        level.setBlock(new BlockPos(6, 64, 3), right.setValue(GunPegboardBlock.SHAPE, PegboardShape.CORNER_LEFT), Block.UPDATE_ALL);
        DisplayRackBlockEntity board = rack(new BlockPos(6, 64, 3));
        // The tag saved by a right corner is read into a left corner: slot 5 turns up in slot 6
        // and rotation 3 reads back as 5.
        board.loadFromTag(saved);
        // Slot 5 is column 1 of row 1; mirrored in its row it is column 2, slot 6, turned the other way.
        assertTrue(board.getItem(5).isEmpty());
        assertTrue(board.getItem(6).is(ModItems.MODERN_KINETIC_GUN));
        assertEquals(5, board.getRotation(6));
    }

    @Test
    void aShapeChangeDropsTheItemsOfSlotsTheNewShapeLacks() {
        BlockState corner = ModBlocks.GUN_PEGBOARD.defaultBlockState().setValue(GunPegboardBlock.SHAPE, PegboardShape.CORNER_RIGHT);
        level.setBlock(BOARD, corner, Block.UPDATE_ALL);
        DisplayRackBlockEntity board = rack(BOARD);
        // Slot 17 exists on a corner board and hangs on its east face.
        assertTrue(board.setItem(17, new ItemStack(ModItems.MODERN_KINETIC_GUN)));
        assertEquals(Direction.EAST, board.getSlotFacing(corner, 17));

        // The straight shape has no slot 17, so changing the shape takes the item out of it.
        level.setBlock(BOARD, corner.setValue(GunPegboardBlock.SHAPE, PegboardShape.STRAIGHT), Block.UPDATE_ALL);
        assertTrue(board.getItem(17).isEmpty());
        // It falls in front of the face it hung on.
        assertEquals(1, level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(3, 64, 3, 4, 65, 4)).size());
    }
}
