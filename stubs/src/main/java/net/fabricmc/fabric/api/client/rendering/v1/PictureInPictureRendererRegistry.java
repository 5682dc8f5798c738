// Stand-in for Fabric API's PictureInPictureRendererRegistry: the mods' picture-in-picture renderer
// factories; the GUI renderer makes one renderer of each with its buffer source.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new ArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static void register(Factory factory) {
        FACTORIES.add(factory);
    }

    /** What the GUI renderer does when it starts: one renderer per factory. */
    public static List<PictureInPictureRenderer<?>> createRenderers(MultiBufferSource.BufferSource bufferSource) {
        Context context = () -> bufferSource;
        return FACTORIES.stream().<PictureInPictureRenderer<?>>map(factory -> factory.create(context)).toList();
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    @FunctionalInterface
    public interface Context {
        MultiBufferSource.BufferSource bufferSource();
    }
}
