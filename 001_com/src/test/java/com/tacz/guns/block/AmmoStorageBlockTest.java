package com.tacz.guns.block;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.inventory.AmmoStorageInventory;
import com.tacz.guns.inventory.AmmoStorageMenu;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ammo storage block through the started mods, as a player uses it at the console. */
public class AmmoStorageBlockTest {
    static final String ROUND = "tacz:ammo[custom_data={AmmoId:\"ammotest:round\"}]";
    @TempDir
    Path gameDir;
    private StartedGame game;

    /** A gun pack with two ammo kinds: rounds in stacks of 30 and shells in stacks of 10. */
    static void writePack(Path gameDir) throws IOException {
        Path pack = gameDir.resolve("tacz/ammo_pack");
        write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"ammotest\"}");
        write(pack.resolve("data/ammotest/index/ammo/round.json"),
                "{\"name\": \"ammo.ammotest.round\", \"display\": \"ammotest:round\", \"stack_size\": 30}");
        write(pack.resolve("data/ammotest/index/ammo/shell.json"),
                "{\"name\": \"ammo.ammotest.shell\", \"display\": \"ammotest:shell\", \"stack_size\": 10, \"sort\": 1}");
    }

    @BeforeEach
    void start() throws IOException {
        FabricLoader.getInstance().setGameDir(gameDir);
        writePack(gameDir);
        game = new StartedGame();
    }

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    private AmmoStorageBlockEntity storageAt(BlockPos pos) {
        return assertInstanceOf(AmmoStorageBlockEntity.class, game.host.server().overworld().getBlockEntity(pos));
    }

    private static String text(List<String> lines) {
        return String.join("\n", lines);
    }

    /** Whether the last "Items:" line printed lists that item (the quotes around text values may differ). */
    private static boolean shows(String output, String item) {
        String items = output.substring(output.lastIndexOf("Items: "));
        return items.replace("\"", "").contains(item.replace("\"", ""));
    }

    @Test
    void placeOpenStoreByClickAndBoxTakeBackBreakAndPlaceAgain() {
        game.run("give tacz:ammo_storage", "use 0 64 0");
        BlockPos pos = new BlockPos(0, 64, 0);
        assertTrue(game.host.server().overworld().getBlockState(pos).is(ModBlocks.AMMO_STORAGE));

        // Using it opens the menu; the screen shows the contents the server sent (none yet).
        String opened = text(game.run("give " + ROUND + " 70", "use 0 64 0"));
        assertTrue(opened.contains("Screen: gui.tacz.ammo_storage.title"), opened);
        assertTrue(opened.contains("gui.tacz.ammo_storage.capacity [0, 216]"), opened);
        AmmoStorageMenu clientMenu = assertInstanceOf(AmmoStorageMenu.class, Minecraft.getInstance().player.containerMenu);
        assertEquals(216, clientMenu.getCapacityStacks());

        // Shift-click on the held rounds (hotbar slot 0, at 8,169 of the image) stores them: the
        // first cell shows one round with the count 70 written over it.
        String stored = text(game.run("click 10 171 shift"));
        assertTrue(shows(stored, "1 tacz:ammo {AmmoId:\"ammotest:round\"} at 8 44"), stored);
        assertTrue(stored.contains("gui.tacz.ammo_storage.capacity [3, 216], gui.tacz.ammo_storage.types [1, 27], 70,"), stored);
        assertEquals(1, clientMenu.getEntries().size());
        assertEquals(70, clientMenu.getEntries().get(0).count());

        // Sneak-use with a box of 15 shells empties it into the storage.
        String unloaded = text(game.run("give tacz:ammo_box[custom_data={AmmoId:\"ammotest:shell\",AmmoCount:15}]", "use 0 64 0 sneak"));
        assertTrue(unloaded.contains("[action bar] message.tacz.ammo_storage.unloaded"), unloaded);
        assertEquals(0, ModItems.AMMO_BOX.getAmmoCount(game.host.player().getMainHandItem()));
        // The emptied box names no ammo any more, so a plain use cannot refill it.
        assertTrue(text(game.run("use 0 64 0")).contains("[action bar] message.tacz.ammo_storage.ammo_box_empty"));
        String shown = text(game.run("click 100 30"));
        assertTrue(shows(shown, "1 tacz:ammo {AmmoId:\"ammotest:shell\"} at 26 44"), shown);
        assertTrue(shown.contains("types [2, 27], 70, 15,"), shown);

        // A click on the first cell takes a stack of rounds; a right click puts one back.
        String taken = text(game.run("click 16 52"));
        assertTrue(taken.contains("carrying 64 tacz:ammo"), taken);
        String putBack = text(game.run("click 16 52 right"));
        assertTrue(putBack.contains("carrying 63 tacz:ammo"), putBack);
        assertEquals(7, storageAt(pos).getContents().get(0).count());

        // Broken, it drops an item with its contents; placed again, they are back.
        String broken = text(game.run("break 0 64 0"));
        assertTrue(broken.contains("picked up [1 tacz:ammo_storage]"), broken);
        // The emptied box still fills the selected slot: the player picks the storage's slot.
        Inventory inventory = game.host.player().getInventory();
        inventory.setSelectedSlot(1);
        assertTrue(inventory.getSelectedItem().is(ModItems.AMMO_STORAGE), broken);
        assertTrue(inventory.getSelectedItem().has(DataComponents.BLOCK_ENTITY_DATA));
        game.run("use 0 64 0");
        List<AmmoStorageInventory.Content> contents = storageAt(pos).getContents();
        assertEquals(List.of(7L, 15L), contents.stream().map(AmmoStorageInventory.Content::count).toList());
    }

    @Test
    void shiftClickOnAStoredCellMovesItsRoundsIntoTheInventory() {
        game.run("give tacz:ammo_storage", "use 0 64 0", "give " + ROUND + " 40", "use 0 64 0", "click 10 171 shift");
        String moved = text(game.run("click 16 52 shift"));
        assertTrue(moved.contains("carrying nothing"), moved);
        assertTrue(storageAt(new BlockPos(0, 64, 0)).getContents().isEmpty());
        assertEquals(40, game.host.player().getInventory().countItem(ModItems.AMMO));
    }

    @Test
    void hopperInsertThroughTheStorageAndComparatorSignal() {
        game.run("give tacz:ammo_storage", "use 0 64 0");
        BlockPos pos = new BlockPos(0, 64, 0);
        ServerLevel level = game.host.server().overworld();
        Storage<ItemVariant> storage = storageAt(pos).getItemStorage(Direction.UP);
        ItemStack round = new ItemStack(ModItems.AMMO);
        ModItems.AMMO.setAmmoId(round, Identifier.parse("ammotest:round"));
        try (Transaction transaction = Transaction.openOuter()) {
            // 108 stacks of 30 are half of the iron tier's 216.
            assertEquals(108 * 30, storage.insert(ItemVariant.of(round), 108 * 30, transaction));
            transaction.commit();
        }
        assertEquals(108L * 30, storageAt(pos).getContents().get(0).count());
        assertEquals(8, level.getBlockState(pos).getAnalogOutputSignal(level, pos, Direction.NORTH));
        // Not ammo: refused.
        try (Transaction transaction = Transaction.openOuter()) {
            assertEquals(0, storage.insert(ItemVariant.of(new ItemStack(Items.DIAMOND)), 1, transaction));
        }
    }

    @Test
    void upgradeRecipeOnACraftingGridGivesTheNextTierWithTheContents() {
        game.run("give tacz:ammo_storage", "use 0 64 0", "give " + ROUND + " 40", "use 0 64 0", "click 10 171 shift", "break 0 64 0");
        assertTrue(game.host.player().getMainHandItem().is(ModItems.AMMO_STORAGE));
        String gold = "minecraft:gold_ingot ";
        String diamond = "minecraft:diamond ";

        // Diamonds around an iron storage are no recipe; gold ingots make the gold tier.
        assertTrue(text(game.run("craft " + diamond.repeat(4) + "hand " + diamond.repeat(4))).contains("No recipe for that grid"));
        String crafted = text(game.run("craft " + gold.repeat(4) + "hand " + gold.repeat(4)));
        assertTrue(crafted.contains("Crafted 1 tacz:ammo_storage_gold"), crafted);
        assertTrue(game.host.player().getMainHandItem().has(DataComponents.BLOCK_ENTITY_DATA), crafted);

        game.run("use 0 64 0");
        AmmoStorageBlockEntity placed = storageAt(new BlockPos(0, 64, 0));
        assertEquals(432, placed.getCapacityStacks());
        assertEquals(40L, placed.getContents().get(0).count());
    }
}
