/*
 * Reads the two ammo block lists from config and answers whether a block state is in each one.
 * `init` runs the legacy destroy-block migration, then parses both lists into immutable snapshots.
 * `canPassThrough` and `canDestroy` check a state against the current snapshot, matching exact
 * blocks first and then block tags.
 */
package com.tacz.guns.config.util;

import com.tacz.guns.GunMod;
import com.tacz.guns.config.common.AmmoConfig;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class AmmoBlockConfigRead {
    /**
     * Each field is replaced as a whole, never changed in place, and volatile makes a new snapshot
     * visible to other threads. Until `init` runs, both lists are empty, so nothing matches.
     */
    private static volatile BlockList passThroughBlocks = new BlockList(Set.of(), List.of());
    private static volatile BlockList destroyBlocks = new BlockList(Set.of(), List.of());

    private AmmoBlockConfigRead() {
    }

    public static void init() {
        // This runs before `DESTROY_BLOCKS` is read, so the read below sees any values the
        // migration writes.
        AmmoConfig.migrateLegacyDestroyBlocks();
        passThroughBlocks = AmmoBlockConfigRead.readBlockList(AmmoConfig.PASS_THROUGH_BLOCKS.get(), "PassThroughBlocks");
        destroyBlocks = AmmoBlockConfigRead.readBlockList(AmmoConfig.DESTROY_BLOCKS.get(), "DestroyBlocks");
    }

    public static boolean canPassThrough(BlockState state) {
        return passThroughBlocks.matches(state);
    }

    public static boolean canDestroy(BlockState state) {
        return destroyBlocks.matches(state);
    }

    /**
     * Turns entries such as "#minecraft:logs" into a tag and "minecraft:stone" into a registered
     * block. Entries that cannot be parsed, including a bare "#" or an empty entry, are logged and
     * skipped. Unregistered block IDs are also logged and skipped.
     */
    private static BlockList readBlockList(List<? extends String> entries, String configName) {
        Set<Block> blocks = new HashSet<>();
        Set<TagKey<Block>> tags = new LinkedHashSet<>();
        for (String entry : entries) {
            String value = entry.trim();
            boolean isTag = value.startsWith("#");
            String name = isTag ? value.substring(1) : value;
            ResourceLocation id = name.isEmpty() ? null : ResourceLocation.tryParse(name);
            if (id == null) {
                GunMod.LOGGER.warn("Ignoring invalid block ID or tag '{}' in ammo.{}", entry, configName);
                continue;
            }
            if (isTag) {
                // Tags are not checked against the registry, so an unknown tag is kept and simply
                // matches nothing.
                tags.add(BlockTags.create(id));
                continue;
            }
            if (BuiltInRegistries.BLOCK.containsKey(id)) {
                blocks.add(BuiltInRegistries.BLOCK.get(id));
                continue;
            }
            GunMod.LOGGER.warn("Ignoring unknown block ID '{}' in ammo.{}", entry, configName);
        }
        // The copies are immutable. `LinkedHashSet` drops duplicate tags and keeps them in config
        // order.
        return new BlockList(Set.copyOf(blocks), List.copyOf(tags));
    }

    private record BlockList(Set<Block> blocks, List<TagKey<Block>> tags) {
        /**
         * The exact-block set lookup runs before the tag loop. A state is matched if either its
         * block is listed or it belongs to any listed tag.
         */
        private boolean matches(BlockState state) {
            if (blocks.contains(state.getBlock())) {
                return true;
            }
            for (TagKey<Block> tag : tags) {
                if (state.is(tag)) {
                    return true;
                }
            }
            return false;
        }
    }
}
