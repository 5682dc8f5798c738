package com.tacz.guns.resource;

import cn.syvenia.tacz.api.mixin.PackRepositoryExtension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Offers the usable gun packs of the game folder's tacz/ to the server's pack repository, each
 * with its overlays and above the other data packs, so that their data (recipes, tags, loot tables,
 * advancements, and the gun data the data managers read) loads with the game's.
 */
public final class GunPackRepositorySource implements RepositorySource {
    public static final GunPackRepositorySource INSTANCE = new GunPackRepositorySource();

    private GunPackRepositorySource() {
    }

    /** Adds the gun packs to the starting server's repository and loads its data again with them. */
    public static void onServerStarting(MinecraftServer server) {
        ((PackRepositoryExtension) server.getPackRepository()).tacz$addPackFinder(INSTANCE);
        server.reloadResources(server.getPackRepository().getSelectedIds());
    }

    @Override
    public void loadPacks(Consumer<Pack> onLoad) {
        // The layers of one pack share its id, bottom first: the base, then its selected overlays.
        // The base layer closes a zip pack's archive, so none is handed to OverlayPackResources.
        Map<String, List<PackResources>> packs = new LinkedHashMap<>();
        GunPackLoader.INSTANCE.openPacks(PackType.SERVER_DATA)
                .forEach(layer -> packs.computeIfAbsent(layer.packId(), id -> new ArrayList<>()).add(layer));
        packs.values().forEach(layers -> onLoad.accept(new Pack(layers.getFirst().location(),
                location -> new OverlayPackResources(layers.getFirst(), layers.subList(1, layers.size()), null),
                new PackSelectionConfig(true, Pack.Position.TOP, false))));
    }
}
