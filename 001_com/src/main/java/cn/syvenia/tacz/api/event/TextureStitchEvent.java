/*
 * An array-backed Fabric event that hands each callback, in registration order, a Post wrapping
 * one texture atlas.
 */
package cn.syvenia.tacz.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.texture.TextureAtlas;

/** A texture atlas has been stitched (after a resource reload). */
public final class TextureStitchEvent {
    public static final Event<PostCallback> POST = EventFactory.createArrayBacked(PostCallback.class,
            listeners -> event -> {
                for (PostCallback listener : listeners) listener.post(event);
            });

    private TextureStitchEvent() {
    }

    /**
     * A listener interested in one particular atlas has to check getAtlas, since POST has no
     * per-atlas filter.
     */
    public static class Post {
        private final TextureAtlas atlas;

        public Post(TextureAtlas atlas) {
            this.atlas = atlas;
        }

        public TextureAtlas getAtlas() {
            return atlas;
        }
    }

    @FunctionalInterface
    public interface PostCallback {
        void post(Post event);
    }
}
