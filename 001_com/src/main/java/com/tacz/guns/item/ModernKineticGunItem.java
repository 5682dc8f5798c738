package com.tacz.guns.item;

import cn.syvenia.tacz.api.extension.IItem;
import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;

import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;

/**
 * The gun item of every gun pack gun that fires bullets; the stack's gun id says which. The client
 * draws it from its gun display.
 */
public class ModernKineticGunItem extends AbstractGunItem implements IItem {
    public ModernKineticGunItem(Properties properties) {
        super(properties);
    }

    @Override
    public BuiltinItemRendererRegistry.DynamicItemRenderer getCustomRenderer() {
        return new GunItemRendererWrapper();
    }
}
