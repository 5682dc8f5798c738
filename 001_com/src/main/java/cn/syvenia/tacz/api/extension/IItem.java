package cn.syvenia.tacz.api.extension;

import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;

import org.jetbrains.annotations.Nullable;

/** An item of the mod that may draw itself with its own renderer instead of its item model. */
public interface IItem {
    /** The item's own renderer, or null to keep the item model. */
    @Nullable
    default BuiltinItemRendererRegistry.DynamicItemRenderer getCustomRenderer() {
        return null;
    }
}
