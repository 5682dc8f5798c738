// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the controls list
// (Options.keyMappings) and reads the key a mapping is bound to.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.Arrays;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        Options options = Minecraft.getInstance().options;
        if (Arrays.stream(options.keyMappings).anyMatch(m -> m.getName().equals(mapping.getName()))) {
            throw new IllegalArgumentException("Key mapping already registered: " + mapping.getName());
        }
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = mapping;
        return mapping;
    }

    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
        return mapping.key();
    }
}
