package com.tacz.guns.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/** The gun keys' section in the controls list. */
public final class TaCZKeyCategory {
    public static final KeyMapping.Category TACZ = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("tacz", "tacz"));

    private TaCZKeyCategory() {
    }
}
