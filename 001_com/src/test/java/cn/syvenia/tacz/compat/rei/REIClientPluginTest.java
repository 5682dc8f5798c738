/*
 * Checks the REI integration end to end in a started game. Before each test a pack is written with
 * a rifle, its round, a scope and a workbench with two recipes, and joining syncs it to the
 * client. The tests read REI's display and entry registries, drive transfers into an open gun
 * smith table and through JEI's plugin loader, and feed S2C display packets through
 * ReiDisplayDecodeBarrier to check they are held until REI's reload ends. Each test gets its own
 * game folder, which is reset afterwards.
 */
package cn.syvenia.tacz.compat.rei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.tacz.compat.rei.display.GunSmithTableDisplay;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gui.GunSmithTableScreen;
import com.tacz.guns.compat.jei.GunModPlugin;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.inventory.GunSmithTableMenu;
import com.tacz.guns.resource.GunPackLoadingTest;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.transformers.PacketTransformer;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.ArrayList;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.impl.common.plugins.ReloadManagerImpl;
import mezz.jei.library.load.PluginLoader;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The REI plugin and the gun smith table through the started mods, with the stand-in REI. */
class REIClientPluginTest {
    /**
     * The display category for the pack's reitest:bench workbench.
     */
    private static final CategoryIdentifier<GunSmithTableDisplay> TABLE = CategoryIdentifier.of("tacz", "gun_smith_table/reitest_bench");
    @TempDir
    Path gameDir;
    private StartedGame game;

    @BeforeEach
    void start() throws IOException {
        // The pack goes under tacz/ in the game folder, which is set to this folder further down.
        Path pack = gameDir.resolve("tacz/rei_pack");
        StartedGame.write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"reitest\"}");
        Path data = pack.resolve("data/reitest");
        StartedGame.write(data.resolve("index/guns/rifle.json"), "{\"name\": \"Rifle\", \"data\": \"reitest:rifle\", \"type\": \"rifle\"}");
        StartedGame.write(data.resolve("data/guns/rifle.json"), "{\"ammo\": \"reitest:round\", \"allow_attachment_types\": [\"scope\"]}");
        StartedGame.write(data.resolve("index/ammo/round.json"), "{\"name\": \"Round\", \"stack_size\": 30}");
        StartedGame.write(data.resolve("index/attachments/scope.json"), "{\"name\": \"Scope\", \"data\": \"reitest:scope\", \"type\": \"scope\"}");
        StartedGame.write(data.resolve("data/attachments/scope.json"), "{}");
        // The allow_attachments tag lets the scope fit the rifle, which feeds the attachment query
        // display.
        StartedGame.write(data.resolve("tacz_tags/allow_attachments/rifle.json"), "[\"reitest:scope\"]");
        StartedGame.write(data.resolve("index/blocks/bench.json"), "{\"name\": \"Bench\", \"data\": \"reitest:bench\"}");
        // The bench has tabs for rifles and ammo, matching the two recipe results.
        StartedGame.write(data.resolve("data/blocks/bench.json"), "{\"tabs\": [{\"id\": \"tacz:rifle\"}, {\"id\": \"tacz:ammo\"}]}");
        StartedGame.write(data.resolve("recipe/rifle.json"), """
                {"type": "tacz:gun_smith_table_crafting", "materials": [{"item": "minecraft:gold_ingot", "count": 3}],
                 "result": {"type": "gun", "id": "reitest:rifle"}}""");
        StartedGame.write(data.resolve("recipe/round.json"), """
                {"type": "tacz:gun_smith_table_crafting", "materials": [{"item": "minecraft:diamond"}],
                 "result": {"type": "ammo", "id": "reitest:round", "count": 10}}""");
        // The game folder is set only after the files exist and before the game starts, so the
        // startup pack scan sees them.
        FabricLoader.getInstance().setGameDir(gameDir);
        game = new StartedGame();
        // Three ticks let the join and its pack sync reach the client before any test reads the
        // registries.
        game.run("tick 3");
    }

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    private static List<Display> displays(CategoryIdentifier<?> category) {
        // A category with no displays gives an empty list instead of null.
        return DisplayRegistry.getInstance().getAll().getOrDefault(category, List.of());
    }

    private static ItemStack only(EntryIngredient ingredient) {
        // Fails the test unless the slot holds exactly one stack.
        assertEquals(1, ingredient.size());
        return (ItemStack) ingredient.getFirst().getValue();
    }

    private static String id(ItemStack stack) {
        // Resolves a stack to its pack id through whichever of the gun, ammo and attachment
        // interfaces its item has; any other item falls back to toString, which begins with the
        // count.
        if (stack.getItem() instanceof IGun gun) return gun.getGunId(stack).toString();
        if (stack.getItem() instanceof IAmmo ammo) return ammo.getAmmoId(stack).toString();
        if (stack.getItem() instanceof IAttachment attachment) return attachment.getAttachmentId(stack).toString();
        return stack.toString();
    }

    @Test
    void joinSyncsThePackAndThePluginRegistersTheQueriesAndOneWorkbenchDisplayPerRecipe() throws IOException {
        // The gun-ammo display takes the round as input and the rifle as output; the ammo query
        // runs the other way.
        Display gunAmmo = displays(REIClientPlugin.GUN_AMMO_QUERY).getFirst();
        assertEquals("reitest:round", id(only(gunAmmo.getInputEntries().getFirst())));
        assertEquals("reitest:rifle", id(only(gunAmmo.getOutputEntries().getFirst())));
        Display attachments = displays(REIClientPlugin.GUN_ATTACHMENT_QUERY).getFirst();
        assertEquals("reitest:scope", id(only(attachments.getInputEntries().getFirst())));
        assertEquals("reitest:rifle", id(only(attachments.getOutputEntries().getFirst())));
        Display ammo = displays(REIClientPlugin.AMMO_QUERY).getFirst();
        assertEquals("reitest:rifle", id(only(ammo.getInputEntries().getFirst())));
        assertEquals("reitest:round", id(only(ammo.getOutputEntries().getFirst())));
        List<Display> table = displays(TABLE);
        // The ids are sorted, because registry order is not what is being tested.
        assertEquals(List.of("reitest:rifle", "reitest:round"),
                table.stream().map(d -> ((GunSmithTableDisplay) d).getRecipe().getId().toString()).sorted().toList());
        GunSmithTableDisplay round = (GunSmithTableDisplay) table.stream()
                .filter(d -> ((GunSmithTableDisplay) d).getRecipe().getId().getPath().equals("round")).findFirst().orElseThrow();
        // The round recipe yields 10 rounds, its result count.
        assertEquals(10, only(round.getOutputEntries().getFirst()).getCount());
        // The rifle's material slot shows all three gold ingots.
        GunSmithTableDisplay rifle = (GunSmithTableDisplay) table.stream().filter(d -> d != round).findFirst().orElseThrow();
        assertEquals("3 minecraft:gold_ingot", only(rifle.getInputEntries().getFirst()).toString());

        // A data reload syncs the pack again: the pack displays are replaced, not added to.
        StartedGame.write(gameDir.resolve("tacz/rei_pack/data/reitest/recipe/round_box.json"), """
                {"type": "tacz:gun_smith_table_crafting", "materials": [{"item": "minecraft:diamond", "count": 2}],
                 "result": {"type": "ammo", "id": "reitest:round", "count": 30}}""");
        // Reloading the server's data resources syncs the pack again; the three ticks after let
        // the new displays arrive.
        game.host.server().reloadResources(List.of()).join();
        game.run("tick 3");
        assertEquals(1, displays(REIClientPlugin.GUN_AMMO_QUERY).size());
        // Three table displays, not five: the two old ones were replaced and round_box was added,
        // and the gun-ammo query stays at one.
        assertEquals(3, displays(TABLE).size());

        // An REI reload that no pack sync follows lists the pack's items again.
        ReloadManagerImpl.startReload();
        game.run("tick 1");
        // Only stacks whose id starts with reitest: are kept, so other entries do not matter; the
        // scope appears even though no recipe makes it.
        assertEquals(List.of("reitest:rifle", "reitest:round", "reitest:scope"), EntryRegistry.getInstance().getEntryStacks()
                .map(entry -> id((ItemStack) entry.getValue())).filter(id -> id.startsWith("reitest:")).sorted().toList());
    }

    @Test
    void transferSelectsTheRecipeInTheOpenTableWhichCraftsItOnlyWithTheMaterials() {
        // A table of the pack's workbench: the recipes of that workbench, its id kept by both halves.
        game.run("give tacz:gun_smith_table[custom_data={BlockId:\"reitest:bench\"}]", "use 0 64 0");
        // The table is two blocks, and the placed foot sits at 0 64 0.
        var level = game.host.server().overworld();
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(ModBlocks.GUN_SMITH_TABLE));
        // The head half stands beside the foot.
        List<BlockPos> heads = List.of(new BlockPos(1, 64, 0), new BlockPos(-1, 64, 0), new BlockPos(0, 64, 1), new BlockPos(0, 64, -1))
                .stream().filter(pos -> level.getBlockState(pos).is(ModBlocks.GUN_SMITH_TABLE)).toList();
        // Exactly one neighbour is the head, whichever way the table was placed.
        assertEquals(1, heads.size());
        // Using the placed table again opens its screen on the client.
        game.run("use 0 64 0");
        GunSmithTableScreen screen = assertInstanceOf(GunSmithTableScreen.class, Minecraft.getInstance().screen);
        GunSmithTableMenu menu = screen.getMenu();
        GunSmithTableDisplay rifle = (GunSmithTableDisplay) displays(TABLE).stream()
                .filter(d -> ((GunSmithTableDisplay) d).getRecipe().getId().getPath().equals("rifle")).findFirst().orElseThrow();

        // REI's check pass selects nothing; the transfer selects the recipe.
        assertTrue(TransferHandlerRegistry.getInstance().transfer(TransferHandler.Context.create(false, screen, rifle)).isSuccessful());
        // The first transfer has doTransfer false, REI's check pass, so it must succeed without
        // changing the menu.
        assertNull(menu.getSelectedRecipe());
        // The second, with doTransfer true, selects the rifle recipe in the menu.
        assertTrue(TransferHandlerRegistry.getInstance().transfer(TransferHandler.Context.create(true, screen, rifle)).isSuccessful());
        assertEquals(rifle.getRecipe().getId(), menu.getSelectedRecipe().getId());

        // Without the three gold ingots the table refuses; with them it crafts the rifle.
        game.run("give minecraft:gold_ingot 2", "click gui.tacz.gun_smith_table.craft");
        // Two ingots fall short of the three the recipe needs, so both stay in the inventory.
        assertEquals(2, game.host.player().getInventory().countItem(Items.GOLD_INGOT));
        game.run("give minecraft:gold_ingot 3", "click gui.tacz.gun_smith_table.craft");
        assertEquals(0, game.host.player().getInventory().countItem(Items.GOLD_INGOT));
        var inventory = game.host.player().getInventory();
        // Every slot is searched, since the slot the crafted gun lands in is not fixed.
        assertTrue(java.util.stream.IntStream.range(0, inventory.getContainerSize()).anyMatch(slot -> id(inventory.getItem(slot)).equals("reitest:rifle")));

        // JEI lists the bench's recipes in its category, the bench as its station, and its "+" selects
        // through the same menu call; a recipe the table lacks is refused.
        PluginLoader jei = PluginLoader.load();
        // JEI's recipe type for the reitest:bench workbench, from the plugin's per-bench lookup.
        var bench = GunModPlugin.tableType(Identifier.parse("reitest:bench"));
        // The station listed for it is a gun smith table item carrying that same block id.
        assertEquals(Identifier.parse("reitest:bench"), ModItems.GUN_SMITH_TABLE.getBlockId(jei.getCraftingStations(bench).getFirst()));
        var round = jei.getRecipes(bench).stream().filter(recipe -> recipe.getId().getPath().equals("round")).findFirst().orElseThrow();
        // A null result from JEI's transfer means no error, and the selection after it is the
        // round.
        assertNull(jei.transfer(Minecraft.getInstance().player, bench, round, true));
        assertEquals(round.getId(), menu.getSelectedRecipe().getId());
        // An id that no recipe of the table has returns false.
        assertFalse(menu.selectFromViewer(Identifier.parse("reitest:missing"), true));

        // Breaking the head takes the foot with it and drops the bench; the table's menu closes.
        BlockPos head = heads.getFirst();
        // The break targets the head found above, not the foot at 0 64 0.
        game.run("break " + head.getX() + " " + head.getY() + " " + head.getZ());
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir());
        // Both the server menu and the client screen are closed once the table is gone.
        assertNull(game.host.player().containerMenu);
        assertNull(Minecraft.getInstance().screen);
        assertTrue(java.util.stream.IntStream.range(0, inventory.getContainerSize()).mapToObj(inventory::getItem)
                .anyMatch(stack -> stack.is(ModItems.GUN_SMITH_TABLE) && ModItems.GUN_SMITH_TABLE.getBlockId(stack).equals(Identifier.parse("reitest:bench"))));
    }

    @Test
    void displaySyncFromARemoteServerWaitsForTheReloadThenArrivesInOrder() {
        // The barrier holds S2C display packets while REI reloads and passes them to the sink
        // afterwards.
        ReiDisplayDecodeBarrier barrier = new ReiDisplayDecodeBarrier();
        List<Integer> received = new ArrayList<>();
        // Each packet carries one int and the sink records it, so the list shows the order of
        // delivery.
        PacketTransformer.TransformationSink sink = (side, id, buf) -> received.add(buf.readInt());
        // Joining a remote server starts a REI reload.
        Loopback.disconnect(Component.literal("switch"));
        // Disconnecting and connecting again is the join that starts the reload the barrier waits
        // on.
        Loopback.connect(game.host.server(), game.host.player(), Minecraft.getInstance().player, false);
        for (int i = 0; i < 3; i++) {
            barrier.inbound(NetworkManager.Side.S2C, ReiDisplayDecodeBarrier.CHANNEL, packet(i), null, sink);
        }
        // While the reload runs, all three are held back.
        assertEquals(List.of(), received);
        game.run("tick 1");
        // One tick ends the reload, and the packets arrive in the order sent.
        assertEquals(List.of(0, 1, 2), received);

        // Over the budget of eight held packets the ninth forwards those before it, then itself.
        received.clear();
        // Starting a reload directly holds packets again without reconnecting.
        ReloadManagerImpl.startReload();
        for (int i = 0; i < 9; i++) {
            barrier.inbound(NetworkManager.Side.S2C, ReiDisplayDecodeBarrier.CHANNEL, packet(i), null, sink);
        }
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8), received);
    }

    private static RegistryFriendlyByteBuf packet(int value) {
        // A plain heap buffer is enough, since the sink reads back just the one int.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(value);
        return buf;
    }
}
