/*
 * Holds the mod id, which is the namespace of the mod's identifiers, and a logger named after it.
 */
package com.tacz.guns;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GunMod {
    public static final String MOD_ID = "tacz";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private GunMod() {
    }
}
