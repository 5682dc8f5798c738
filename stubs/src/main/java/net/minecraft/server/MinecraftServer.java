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
