// Stand-in for Minecraft's OutputTarget: the target a render type draws into.
package net.minecraft.client.renderer.rendertype;

public enum OutputTarget {
    MAIN_TARGET, OUTLINE_TARGET, TRANSLUCENT_TARGET, ITEM_ENTITY_TARGET, WEATHER_TARGET;

    /** Every output draws into the main target here. */
    public com.mojang.blaze3d.pipeline.RenderTarget getRenderTarget() {
        return net.minecraft.client.Minecraft.getInstance().getMainRenderTarget();
    }
}
