package com.tacz.guns.api;

import com.tacz.guns.GunMod;

import net.minecraft.resources.Identifier;

/**
 * The ids a stack reads when it names no gun, ammo, attachment or block.
 */
public final class DefaultAssets {
    public static final Identifier EMPTY_GUN_ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "empty");
    public static final Identifier EMPTY_AMMO_ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "empty");
    public static final Identifier EMPTY_ATTACHMENT_ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "empty");
    /** The block a gun pack block item places when it names none: the plain gun smith table. */
    public static final Identifier DEFAULT_BLOCK_ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "gun_smith_table");

    private DefaultAssets() {
    }
}
