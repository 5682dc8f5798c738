/*
 * Wraps a parsed ammo index entry through the getInstance factory. The factory throws
 * IllegalArgumentException for a null entry or a stack size below 1, and it keeps the sort order
 * clamped.
 */
package com.tacz.guns.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.resource.pojo.AmmoIndexPOJO;

import net.minecraft.util.Mth;

/**
 * Validated view of one ammo index entry. The stack size is at least 1.
 */
public class CommonAmmoIndex {
    private AmmoIndexPOJO pojo;
    private int stackSize;
    private int sort;

    private CommonAmmoIndex() {
    }

    public static CommonAmmoIndex getInstance(AmmoIndexPOJO pojo) throws IllegalArgumentException {
        CommonAmmoIndex index = new CommonAmmoIndex();
        Preconditions.checkArgument(pojo != null, "index object file is empty");
        Preconditions.checkArgument(pojo.getStackSize() >= 1, "ammo count must >= 1");
        index.pojo = pojo;
        index.stackSize = pojo.getStackSize();
        // Sort is clamped into 0..65536 (1 << 16), so -5 becomes 0 and 70000 becomes 65536.
        index.sort = Mth.clamp(pojo.getSort(), 0, 1 << 16);
        return index;
    }

    public AmmoIndexPOJO getPojo() {
        return pojo;
    }

    public int getStackSize() {
        return stackSize;
    }

    public int getSort() {
        return sort;
    }
}
