// Stand-in for Fabric Transfer API's SidedStorageBlockEntity: a block entity that offers an item
// storage on each side, which hoppers and pipes find through the item storage lookup.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface SidedStorageBlockEntity {
    @Nullable
    default Storage<ItemVariant> getItemStorage(@Nullable Direction side) {
        return null;
    }
}
