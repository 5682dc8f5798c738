// Stand-in for Minecraft's PictureInPictureRenderer: draws one kind of picture-in-picture state into
// its texture (here: into the buffer source, which keeps the vertices).
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.MultiBufferSource;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    protected final MultiBufferSource.BufferSource bufferSource;

    protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack);

    protected abstract String getTextureLabel();

    /** One state: its picture is drawn from a fresh pose. */
    public void prepare(T state) {
        renderToTexture(state, new PoseStack());
    }

    @Override
    public void close() {
        bufferSource.endBatch();
    }
}
