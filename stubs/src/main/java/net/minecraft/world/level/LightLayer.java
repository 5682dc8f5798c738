// Stand-in for Minecraft's LightLayer: block light and sky light.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
