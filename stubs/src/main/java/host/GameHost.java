// The host example: what the game and Fabric Loader do to start the mods, in one process. It reads
// fabric.mod.json from the class path, calls the main then the client entrypoints, starts an
// integrated server with one level and one operator player and that player's client, fires the
// start events, then plays the player's part from console lines. Nothing of the mods' own work.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class GameHost {
    private static boolean modsLoaded;
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer player;
    private final Consumer<String> out;
    private boolean running = true;

    private GameHost(Consumer<String> out) {
        this.out = out;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new net.minecraft.commands.CommandBuildContext() {
        }, Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        player = new ServerPlayer(server, server.overworld(), "Player");
        player.setPos(0.5, 64.0, 0.5);
        player.setDisplay(out);
        server.getPlayerList().getPlayers().add(player);
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, player);
        client.player.setDisplay(out);
        client.level.players().add(client.player);
        if (Loopback.isConnected()) {
            // The player of an earlier host in this process leaves first.
            Loopback.disconnect(Component.literal("Left the game"));
        }
        Loopback.connect(server, player, client.player);
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, true);
        tick(1);
    }

    /** Loads the mods once per process (as the loader does), then starts a server, a player and its client. */
    public static synchronized GameHost start(Consumer<String> out) {
        if (!modsLoaded) {
            modsLoaded = true;
            FabricLoader.getInstance().setEnvironmentType(EnvType.CLIENT);
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                    .forEach(ClientModInitializer::onInitializeClient);
        }
        return new GameHost(out);
    }

    public static void main(String[] args) throws Exception {
        GameHost host = start(System.out::println);
        host.out.accept("Started. Type /<command>, give <item> [count], use [<x> <y> <z> [sneak]], key <name>, "
                + "click <slot>, tick [n], quit.");
        host.console(new BufferedReader(new InputStreamReader(System.in)));
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Reads console lines on a reader thread and runs them on the game loop at 20 ticks a second. */
    public void console(BufferedReader in) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the console closed
            }
            lines.add("\u0000");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if ("\u0000".equals(line)) {
                // End of input: let work that is still running report, then stop.
                tick(100);
                return;
            }
            if (line != null) {
                execute(line);
            }
            tick(1);
        }
    }

    /** One console line. */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> {
                    running = false;
                    Loopback.disconnect(Component.literal("Quit"));
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "give" -> give(Identifier.parse(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "use" -> {
                    if (words.length >= 4) {
                        useOn(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])),
                                words.length > 4 && words[4].equals("sneak"));
                    } else {
                        use();
                    }
                }
                default -> {
                    if (line.startsWith("/")) {
                        server.getCommands().performPrefixedCommand(playerSource(), line.trim());
                    } else {
                        out.accept("Unknown input: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.accept("Error: " + e);
        }
    }

    public CommandSourceStack playerSource() {
        return new CommandSourceStack(server, server.overworld(), player, player.position(), 4, player::sendSystemMessage);
    }

    /** Server tick, then the client's queued tasks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            Minecraft.getInstance().runTasks();
        }
    }

    private void give(Identifier id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) {
            out.accept("Unknown item: " + id);
            return;
        }
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(item, count));
        out.accept("Holding " + player.getMainHandItem());
    }

    /** What the game does when the player right-clicks the top face of a block. */
    private void useOn(BlockPos pos, boolean sneak) {
        player.setShiftKeyDown(sneak);
        try {
            ItemStack stack = player.getMainHandItem();
            BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5),
                    Direction.UP, pos, false);
            BlockState state = server.overworld().getBlockState(pos);
            InteractionResult result = InteractionResult.PASS;
            if (!(sneak && !stack.isEmpty()) && !state.isAir()) {
                result = BlockBehaviour.Calls.useItemOn(stack, state,
                        server.overworld(), pos, player, InteractionHand.MAIN_HAND, hit);
                if (result instanceof InteractionResult.TryEmptyHandInteraction) {
                    result = BlockBehaviour.Calls.useWithoutItem(state, server.overworld(), pos, player, hit);
                }
            }
            if (!result.consumesAction() && !stack.isEmpty()) {
                result = stack.getItem().useOn(new UseOnContext(server.overworld(), player, InteractionHand.MAIN_HAND, stack, hit));
            }
            out.accept("Used on " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + result
                    + "; block is now " + server.overworld().getBlockState(pos) + "; holding " + player.getMainHandItem());
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    private void use() {
        ItemStack stack = player.getMainHandItem();
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().use(server.overworld(), player, InteractionHand.MAIN_HAND);
        out.accept("Used " + stack + ": " + result);
    }
}
