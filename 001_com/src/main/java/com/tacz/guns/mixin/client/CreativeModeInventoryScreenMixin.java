/*
 * Adds a set of pack filter widgets to the creative inventory screen and keeps them in step with
 * the selected tab. The filter object is built once per screen instance and its widgets are added
 * again on every init. Tab switches and content refreshes call updateTab with true, and each
 * render frame calls it with false. Scroll events reach the filters before the screen's own
 * handler.
 */
package com.tacz.guns.mixin.client;

import com.tacz.guns.client.gui.components.CreativePackFilters;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    @Shadow private static CreativeModeTab selectedTab;
    @Shadow private float scrollOffs;

    @Unique
    private CreativePackFilters tacz$packFilters;

    protected CreativeModeInventoryScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory inventory, Component title) {
        // Mixin classes are never constructed, so this constructor only satisfies the superclass
        // constructor for the compiler.
        super(menu, inventory, title, 195, 136);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void tacz$initPackFilters(CallbackInfo ci) {
        // init runs again when the screen is resized, so the filters are created only the first
        // time. Later passes only re-register their widgets at the new leftPos and topPos. The
        // callback lets the filters set the screen's scroll offset back to 0.
        if (tacz$packFilters == null) {
            tacz$packFilters = new CreativePackFilters((CreativeModeInventoryScreen) (Object) this, () -> scrollOffs = 0.0F);
        }
        tacz$packFilters.init(this::addRenderableWidget, selectedTab, leftPos, topPos);
    }

    @Inject(method = "selectTab", at = @At("TAIL"))
    private void tacz$selectPackFilterTab(CreativeModeTab tab, CallbackInfo ci) {
        if (tacz$packFilters != null) {
            // The hook runs at TAIL, so the static selectedTab already holds the new tab and is
            // passed instead of the argument.
            tacz$packFilters.updateTab(selectedTab, true);
        }
    }

    @Inject(method = "refreshCurrentTabContents", at = @At("TAIL"))
    private void tacz$refreshPackFilterItems(Collection<ItemStack> items, CallbackInfo ci) {
        if (tacz$packFilters != null) {
            tacz$packFilters.updateTab(selectedTab, true);
        }
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void tacz$updatePackFilters(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (tacz$packFilters != null) {
            // Runs at HEAD of every render-state extraction and passes false, where the tab and
            // refresh hooks pass true.
            tacz$packFilters.updateTab(selectedTab, false);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void tacz$scrollPackFilters(double mouseX, double mouseY, double scrollX, double scrollY,
                                        CallbackInfoReturnable<Boolean> cir) {
        // When the filters consume the scroll, the method returns true at HEAD and the vanilla
        // item-grid scrolling never runs.
        if (tacz$packFilters != null && tacz$packFilters.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            cir.setReturnValue(true);
        }
    }
}
