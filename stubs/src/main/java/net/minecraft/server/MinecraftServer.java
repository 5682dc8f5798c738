// Stand-in for Minecraft's MinecraftServer: one level, its players, the commands, its data packs
// and a task queue run on each tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.impl.resource.ModResourcePack;
import net.fabricmc.loader.impl.InterfaceMixins;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel level = new ServerLevel(this);
    private final Commands commands = new Commands();

    public ServerLevel overworld() {
        return level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** What the last data pack load loaded, and the files of the selected packs it was loaded from. */
    private ReloadableServerResources resources = new ReloadableServerResources();
    private MultiPackResourceManager resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA, java.util.List.of());

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return resources.fullRegistries();
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The data packs' finders, the mods' resources first; the mods' interface mixins are applied to it. */
    private final PackRepository packRepository = InterfaceMixins.create(PackRepository.class, new Class<?>[] {RepositorySource[].class},
            (Object) new RepositorySource[] {onLoad -> onLoad.accept(new Pack(new PackLocationInfo("fabric", Component.literal("Mod resources")),
                    location -> new ModResourcePack(), new PackSelectionConfig(true, Pack.Position.BOTTOM, false)))});

    public PackRepository getPackRepository() {
        return packRepository;
    }

    /**
     * Reloads the data packs: the repository asks its finders for their packs again, these ids and
     * the required packs are selected, their loot tables are read and the SERVER_DATA reload
     * listeners run over them (the stand-in has no vanilla data), the loaded data replaces the last,
     * and every player's data pack contents are synced.
     */
    public java.util.concurrent.CompletableFuture<Void> reloadResources(java.util.Collection<String> selectedIds) {
        packRepository.reload();
        packRepository.setSelected(selectedIds);
        var manager = new MultiPackResourceManager(PackType.SERVER_DATA, packRepository.openAllSelected());
        return ReloadableServerResources.loadResources(manager).thenAccept(loaded -> {
            resources = loaded;
            resourceManager.close();
            resourceManager = manager;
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
