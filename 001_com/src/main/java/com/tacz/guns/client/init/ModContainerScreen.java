package com.tacz.guns.client.init;

import com.tacz.guns.client.gui.AmmoStorageScreen;
import com.tacz.guns.client.gui.GunSmithTableScreen;
import com.tacz.guns.client.tooltip.ClientAmmoStorageTooltip;
import com.tacz.guns.init.ModContainer;
import com.tacz.guns.inventory.tooltip.AmmoStorageTooltip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.client.gui.screens.MenuScreens;

/**
 * The screens of the mod's menus, and the client tooltip that draws the ammo storage item's
 * contents (AmmoStorageBlockItem hands out an AmmoStorageTooltip).
 */
@Environment(EnvType.CLIENT)
public final class ModContainerScreen {
    private ModContainerScreen() {
    }

    public static void registerScreens() {
        MenuScreens.register(ModContainer.AMMO_STORAGE_MENU, AmmoStorageScreen::new);
        MenuScreens.register(ModContainer.GUN_SMITH_TABLE_MENU, GunSmithTableScreen::new);
        TooltipComponentCallback.EVENT.register(data -> data instanceof AmmoStorageTooltip tooltip ? new ClientAmmoStorageTooltip(tooltip) : null);
    }
}
