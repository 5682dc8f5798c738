/*
 * Turns the ammo config lists PassThroughBlocks and DestroyBlocks into block sets plus block tags
 * that canPassThrough and canDestroy test against a block state. init reads both lists and swaps
 * in new immutable BlockList records through volatile fields, so a reader sees either the old list
 * or the new one, never a half-built one. Until init runs both lists are empty and both checks
 * return false.
 */
package com.tacz.guns.config.util;

import com.tacz.guns.GunMod;
import com.tacz.guns.config.common.AmmoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class AmmoBlockConfigRead {
    private static volatile BlockList passThroughBlocks = new BlockList(Set.of(), List.of());
    private static volatile BlockList destroyBlocks = new BlockList(Set.of(), List.of());

    private AmmoBlockConfigRead() {
    }

    public static void init() {
        // List.equals compares order too, so only this exact two-entry list, in this order, is
        // replaced with DEFAULT_DESTROY_BLOCKS and saved before being read.
        if (List.of("#forge:glass", "#forge:glass_panes").equals(AmmoConfig.DESTROY_BLOCKS.get())) {
            AmmoConfig.DESTROY_BLOCKS.set(new ArrayList<>(AmmoConfig.DEFAULT_DESTROY_BLOCKS));
            AmmoConfig.DESTROY_BLOCKS.save();
        }
        passThroughBlocks = readBlockList(AmmoConfig.PASS_THROUGH_BLOCKS.get(), "PassThroughBlocks");
        destroyBlocks = readBlockList(AmmoConfig.DESTROY_BLOCKS.get(), "DestroyBlocks");
    }

    public static boolean canPassThrough(BlockState state) {
        return passThroughBlocks.matches(state);
    }

    public static boolean canDestroy(BlockState state) {
        return destroyBlocks.matches(state);
    }

    private static BlockList readBlockList(List<? extends String> entries, String configName) {
        Set<Block> blocks = new HashSet<>();
        Set<TagKey<Block>> tags = new LinkedHashSet<>();
        for (String entry : entries) {
            // Entries are trimmed first, so " #minecraft:glass " is read as the tag
            // minecraft:glass, while the warning still shows the untrimmed entry.
            String value = entry.trim();
            boolean isTag = value.startsWith("#");
            String name = isTag ? value.substring(1) : value;
            // A lone "#" leaves an empty name and, like a string tryParse rejects, yields null and
            // a warning.
            Identifier id = name.isEmpty() ? null : Identifier.tryParse(name);
            if (id == null) {
                GunMod.LOGGER.warn("Ignoring invalid block ID or tag '{}' in ammo.{}", entry, configName);
            } else if (isTag) {
                // Tags are not checked against anything here; a tag with no members simply never
                // matches.
                tags.add(TagKey.create(Registries.BLOCK, id));
            } else if (BuiltInRegistries.BLOCK.containsKey(id)) {
                blocks.add(BuiltInRegistries.BLOCK.getOptional(id).orElseThrow());
            } else {
                GunMod.LOGGER.warn("Ignoring unknown block ID '{}' in ammo.{}", entry, configName);
            }
        }
        // The LinkedHashSet drops duplicate tags but keeps their config order, which is the order
        // matches tests them.
        return new BlockList(Set.copyOf(blocks), List.copyOf(tags));
    }

    private record BlockList(Set<Block> blocks, List<TagKey<Block>> tags) {
        private boolean matches(BlockState state) {
            // The direct block lookup is tried before the tags, and the first hit returns true.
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
