package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

/**
 * The gun item of every gun pack gun that fires bullets; the stack's gun id says which.
 */
public class ModernKineticGunItem extends AbstractGunItem {
    public ModernKineticGunItem(Properties properties) {
        super(properties);
    }
}
