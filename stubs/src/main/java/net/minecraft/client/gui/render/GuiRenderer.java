// Stand-in for Minecraft's GuiRenderer: draws a frame's GUI render state. Here only its
// picture-in-picture parts are drawn, each by the renderer made for its state's class (the mods'
// from Fabric API's registry), into that renderer's buffers, which keep the vertices.
package net.minecraft.client.gui.render;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.MultiBufferSource;

public class GuiRenderer {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final Map<Class<?>, PictureInPictureRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void render(GuiGraphicsExtractor.GuiRenderState state) {
        // The renderers are made once, after the mods registered theirs.
        if (renderers.isEmpty()) {
            PictureInPictureRendererRegistry.createRenderers(bufferSource).forEach(renderer -> renderers.put(renderer.getRenderStateClass(), renderer));
        }
        for (PictureInPictureRenderState picture : state.picturesInPicture) {
            PictureInPictureRenderer<PictureInPictureRenderState> renderer =
                    (PictureInPictureRenderer<PictureInPictureRenderState>) renderers.get(picture.getClass());
            if (renderer != null) {
                renderer.prepare(picture);
            }
        }
    }

    /** Where the pictures are written. */
    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
