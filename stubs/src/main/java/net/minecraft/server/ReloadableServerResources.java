// Stand-in for Minecraft's ReloadableServerResources: what a data reload loads, and the reload
// listeners that load it (Fabric API's).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public class ReloadableServerResources {
    private final ReloadableServerRegistries.Holder fullRegistries;

    public ReloadableServerResources() {
        this(new ReloadableServerRegistries.Holder());
    }

    private ReloadableServerResources(ReloadableServerRegistries.Holder fullRegistries) {
        this.fullRegistries = fullRegistries;
    }

    /** Loads the data packs' contents: the reloadable registries (loot tables), then the reload listeners run. */
    public static java.util.concurrent.CompletableFuture<ReloadableServerResources> loadResources(
            net.minecraft.server.packs.resources.ResourceManager manager) {
        ReloadableServerResources resources = new ReloadableServerResources(ReloadableServerRegistries.reload(manager));
        return ResourceLoader.reload(manager, resources.listeners()).thenApply(done -> resources);
    }

    public ReloadableServerRegistries.Holder fullRegistries() {
        return fullRegistries;
    }

    /**
     * The data reload listeners. In the game a mod's mixin on this method adds its own; the host
     * applies no mixins, so it adds them in its place.
     */
    public List<PreparableReloadListener> listeners() {
        List<PreparableReloadListener> all = new ArrayList<>(ResourceLoader.get(PackType.SERVER_DATA).listeners());
        all.addAll(host.GameHost.modReloadListeners(this));
        return all;
    }
}
