package com.tacz.guns.api.item;

/**
 * The creative tab of a gun: the lower-case name equals the "type" a gun pack gives the gun.
 */
public enum GunTabType {
    PISTOL, SNIPER, RIFLE, SHOTGUN, SMG, RPG, MG
}
