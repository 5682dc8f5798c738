// Stand-in for Minecraft's MinecraftServer: one level, its players, the commands and a task queue
// run on each tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel level = new ServerLevel(this);
    private final Commands commands = new Commands();
    private int tickCount;

    public ServerLevel overworld() {
        return level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** What the last data pack load loaded. */
    private ReloadableServerResources resources = new ReloadableServerResources();

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return resources.fullRegistries();
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The console: operator permission, output to the given sink. */
    public CommandSourceStack createCommandSourceStack(java.util.function.Consumer<net.minecraft.network.chat.Component> output) {
        return new CommandSourceStack(this, level, null, Vec3.ZERO, 4, output);
    }

    /**
     * Reloads the data packs: their loot tables are read and the SERVER_DATA reload listeners run over
     * the selected packs (the stand-in has no vanilla data, so only the mods' data/), then every
     * player's data pack contents are synced.
     */
    public java.util.concurrent.CompletableFuture<Void> reloadResources(java.util.Collection<String> selectedIds) {
        var manager = new net.minecraft.server.packs.resources.MultiPackResourceManager(
                net.minecraft.server.packs.PackType.SERVER_DATA, java.util.List.of(new net.fabricmc.fabric.impl.resource.ModResourcePack()));
        return ReloadableServerResources.loadResources(manager).thenAccept(loaded -> {
            resources = loaded;
            playerList.getPlayers().forEach(player -> net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS
                    .invoker().onSyncDataPackContents(player, false));
        });
    }

    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks, ticks the level and fires the end-of-tick event. */
    public void tickServer() {
        tickCount++;
        Runnable task;
        while ((task = poll()) != null) {
            task.run();
        }
        level.tick();
        playerList.getPlayers().forEach(p -> p.tick());
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    private Runnable poll() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }
}
