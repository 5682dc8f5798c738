// Stand-in for Minecraft's OitStage: the passes of order-independent transparency.
package net.minecraft.client.renderer.oit;

public enum OitStage {
    DEPTH_BOUNDS, TRANSMITTANCE, ACCUMULATE
}
