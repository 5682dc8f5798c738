package com.tacz.guns.client.renderer.other;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9296;

/**
 * Skin texture lookup for a profile.
 */
@Environment(EnvType.CLIENT)
public final class TargetOwnerSkins {
    private TargetOwnerSkins() {}

    /**
     * Returns the skin texture of the profile, or the default skin for it when
     * the lookup fails.
     */
    public static class_2960 texture(class_9296 profile) {
        // Any RuntimeException from the lookup falls back to the default skin picked from the
        // profile's method_73313 value. Other throwables still propagate.
        try {
            return class_310.method_1551().method_73362()
                    .method_73495(profile).method_73503().comp_1626()
                    .comp_3627();
        } catch (RuntimeException error) {
            return class_1068.method_52854(profile.method_73313())
                    .comp_1626().comp_3627();
        }
    }
}
