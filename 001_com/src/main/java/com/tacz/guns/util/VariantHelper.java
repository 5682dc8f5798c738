/*
 * Keeps a variant id as a string under "Variant" in a stack's tag and ignores empty stacks. A
 * stored string that isn't a valid id reads back as null, so hasVariant is false for it.
 */
package com.tacz.guns.util;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class VariantHelper {
    private static final String KEY = "Variant";

    private VariantHelper() {
    }

    public static void setVariant(ItemStack part, Identifier id) {
        if (part.isEmpty() || id == null) {
            return;
        }
        ItemNbtUtils.updateTag(part, tag -> tag.putString(KEY, id.toString()));
    }

    @Nullable
    public static Identifier getVariant(ItemStack part) {
        if (part.isEmpty()) {
            return null;
        }
        return ItemNbtUtils.getTag(part).getString(KEY).map(Identifier::tryParse).orElse(null);
    }

    /**
     * This reads and parses the tag on every call.
     */
    public static boolean hasVariant(ItemStack part) {
        return getVariant(part) != null;
    }

    public static void removeVariant(ItemStack part) {
        if (part.isEmpty()) {
            return;
        }
        ItemNbtUtils.updateTag(part, tag -> tag.remove(KEY));
    }
}
