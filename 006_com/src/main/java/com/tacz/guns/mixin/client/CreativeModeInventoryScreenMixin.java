/*
 * Adds a CreativePackFilters component to the creative inventory screen. The component is created
 * on the first init of each screen object and re-initialised on every init with the current tab
 * from the shadowed static f_98507_. Tab switches and content refreshes call updateTab with true,
 * and each render calls it with false. Scroll events go to the filters first. Every hook checks
 * for null, since the field is unset until init has run.
 */
package com.tacz.guns.mixin.client;

import com.tacz.guns.client.gui.components.CreativePackFilters;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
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
    @Shadow
    private static CreativeModeTab f_98507_;
    @Shadow
    private float f_98508_;

    @Unique
    private CreativePackFilters tacz$packFilters;

    protected CreativeModeInventoryScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void tacz$initPackFilters(CallbackInfo ci) {
        // Reused when init runs again, so filter state survives; init is still called each time
        // and receives this.m_142416_ as its widget callback.
        if (this.tacz$packFilters == null) {
            // The callback held by the filters writes 0.0F to this screen's shadowed f_98508_.
            this.tacz$packFilters = new CreativePackFilters((CreativeModeInventoryScreen) (Object) this, () -> {
                this.f_98508_ = 0.0F;
            });
        }
        this.tacz$packFilters.init(widget -> this.m_142416_(widget), f_98507_);
    }

    @Inject(method = "selectTab", at = @At("TAIL"))
    private void tacz$selectPackFilterTab(CreativeModeTab tab, CallbackInfo ci) {
        if (this.tacz$packFilters != null) {
            this.tacz$packFilters.updateTab(tab, true);
        }
    }

    @Inject(method = "refreshCurrentTabContents", at = @At("TAIL"))
    private void tacz$refreshPackFilterItems(Collection<ItemStack> items, CallbackInfo ci) {
        if (this.tacz$packFilters != null) {
            // Uses the shadowed current tab rather than the items collection passed to the
            // refresh.
            this.tacz$packFilters.updateTab(f_98507_, true);
        }
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void tacz$updatePackFilters(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (this.tacz$packFilters != null) {
            // Called every frame with false, unlike the true passed after tab selection and
            // refresh.
            this.tacz$packFilters.updateTab(f_98507_, false);
        }
    }

    /**
     * Injected at HEAD as cancellable: if the filters consume the scroll, setReturnValue(true)
     * skips the screen's own scrolling; otherwise the original method runs.
     */
    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void tacz$scrollPackFilters(double mouseX, double mouseY, double delta, CallbackInfoReturnable<Boolean> cir) {
        if (this.tacz$packFilters != null && this.tacz$packFilters.mouseScrolled(mouseX, mouseY, delta)) {
            cir.setReturnValue(true);
        }
    }
}
