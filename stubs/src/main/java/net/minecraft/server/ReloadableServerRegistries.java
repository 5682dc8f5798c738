// Stand-in for Minecraft's ReloadableServerRegistries: the registries a server's data packs were loaded with,
// and their loot tables ("loot_table/<path>.json" of the loaded data).
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("ReloadableServerRegistries");

    private ReloadableServerRegistries() {
    }

    /**
     * Reads the loot tables of the loaded data; a file that does not decode is logged and left out, as
     * is one whose load conditions fail (Fabric API's resource conditions).
     */
    public static Holder reload(ResourceManager manager) {
        Map<Identifier, LootTable> lootTables = new HashMap<>();
        for (Map.Entry<Identifier, Resource> file : manager.listResources("loot_table", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring("loot_table/".length(), path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                com.google.gson.JsonElement json = com.google.gson.JsonParser.parseReader(reader);
                if (!net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition.loads(json)) {
                    continue;
                }
                LootTable.DIRECT_CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, json)
                        .resultOrPartial(message -> LOGGER.error("Couldn't parse loot table {}: {}", id, message))
                        .ifPresent(table -> lootTables.put(id, table));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read loot table {}", id, e);
            }
        }
        return new Holder(Map.copyOf(lootTables));
    }

    /** The loaded registries; the stand-in's are the built-in ones, plus the loot tables. */
    public static final class Holder {
        private final HolderLookup.Provider lookup = new HolderLookup.Provider() {
        };
        private final Map<Identifier, LootTable> lootTables;

        public Holder() {
            this(Map.of());
        }

        private Holder(Map<Identifier, LootTable> lootTables) {
            this.lootTables = lootTables;
        }

        public HolderLookup.Provider lookup() {
            return lookup;
        }

        public net.minecraft.core.RegistryAccess.Frozen get() {
            return new net.minecraft.core.RegistryAccess.Frozen() {
            };
        }

        /** The loot table of that id, or the empty table when the data has none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY);
        }
    }
}
