/*
 * Gives code outside the class read access to the leftPos and topPos fields of
 * AbstractContainerScreen, through getters added to it by the mixin.
 */
package cn.syvenia.tacz.mixin.client.accessor;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int tacz$getGuiLeft();

    @Accessor("topPos")
    int tacz$getGuiTop();
}
