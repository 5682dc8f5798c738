/*
 * Exposes the elements map of class_60, keyed by class_8488, through a getter added to it by the
 * mixin.
 */
package cn.syvenia.tacz.mixin.common.accessor;

import java.util.Map;

import net.minecraft.class_60;
import net.minecraft.class_8488;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_60.class)
public interface LootManagerAccessor {
    @Accessor("elements")
    @SuppressWarnings("AbbreviationAsWordInName")
    Map<class_8488<?>, ?> tacz$elements();
}
