/*
 * Turns the ammo config's pass-through and destroy block lists into lookups, then answers whether
 * a block state is in either one. init parses each config list once into a set of blocks plus a
 * list of block tags ("#"-prefixed entries), and canPassThrough and canDestroy test a state
 * against the stored result. Until init runs, both lists are empty, so every check returns false.
 * Each field is volatile and replaced as a whole, so a reader sees either the old list or the new
 * one.
 */
package com.tacz.guns.config.util;

import com.tacz.guns.GunMod;
import com.tacz.guns.config.common.AmmoConfig;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class AmmoBlockConfigRead {
    private static volatile BlockList passThroughBlocks = new BlockList(Set.of(), List.of());
    private static volatile BlockList destroyBlocks = new BlockList(Set.of(), List.of());

    private AmmoBlockConfigRead() {
    }

    public static void init() {
        passThroughBlocks = readBlockList(AmmoConfig.PASS_THROUGH_BLOCKS.get(), "PassThroughBlocks");
        destroyBlocks = readBlockList(AmmoConfig.DESTROY_BLOCKS.get(), "DestroyBlocks");
    }

    public static boolean canPassThrough(BlockState blockState) {
        return passThroughBlocks.matches(blockState);
    }

    public static boolean canDestroy(BlockState blockState) {
        return destroyBlocks.matches(blockState);
    }

    private static BlockList readBlockList(List<? extends String> configData, String configKey) {
        Set<Block> blocks = new HashSet<>();
        // A linked set drops repeated tags but keeps config order, and that order is the order
        // matches tries them in.
        Set<TagKey<Block>> tags = new LinkedHashSet<>();
        for (String data : configData) {
            String entry = data.trim();
            boolean isTag = entry.startsWith("#");
            String id = isTag ? entry.substring(1) : entry;
            // An entry that is empty once trimmed and stripped of its "#", such as "#" or "   ",
            // becomes null here and is logged at the warning below instead of being parsed.
            ResourceLocation resourceLocation = id.isEmpty() ? null : ResourceLocation.m_135820_(id);
            if (resourceLocation == null) {
                GunMod.LOGGER.warn("Ignoring invalid block ID or tag '{}' in ammo.{}", data, configKey);
                continue;
            }
            // Tags are stored without a registry check; only plain IDs are looked up in the block
            // registry below.
            if (isTag) {
                tags.add(BlockTags.create(resourceLocation));
                continue;
            }
            if (ForgeRegistries.BLOCKS.containsKey(resourceLocation)) {
                blocks.add(ForgeRegistries.BLOCKS.getValue(resourceLocation));
            } else {
                GunMod.LOGGER.warn("Ignoring unknown block ID '{}' in ammo.{}", data, configKey);
            }
        }
        // Immutable copies keep the published lists from changing after they are swapped in.
        return new BlockList(Set.copyOf(blocks), List.copyOf(tags));
    }

    private record BlockList(Set<Block> blocks, List<TagKey<Block>> tags) {
        private boolean matches(BlockState blockState) {
            // The block set is checked first, then each tag in turn; the first hit returns true,
            // so a block listed both ways matches once.
            if (blocks.contains(blockState.m_60734_())) {
                return true;
            }
            for (TagKey<Block> tag : tags) {
                if (blockState.m_204336_(tag)) {
                    return true;
                }
            }
            return false;
        }
    }
}
