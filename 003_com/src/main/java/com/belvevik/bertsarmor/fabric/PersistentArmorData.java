/*
 * Extra per-entity state mixed into Entity: a saved data tag and a bracketed capture of spawned
 * drops.
 */
package com.belvevik.bertsarmor.fabric;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;

public interface PersistentArmorData {
    CompoundTag bertsarmor$data();

    void bertsarmor$beginDrops();

    void bertsarmor$captureDrop(ItemEntity drop);

    List<ItemEntity> bertsarmor$endDrops();
}
