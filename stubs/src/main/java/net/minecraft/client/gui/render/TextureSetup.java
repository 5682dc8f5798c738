// Stand-in for Minecraft's TextureSetup: the textures a GUI element samples (none here).
package net.minecraft.client.gui.render;

public record TextureSetup(String name) {
    private static final TextureSetup NONE = new TextureSetup("none");

    public static TextureSetup noTexture() {
        return NONE;
    }
}
