// Stand-in for Fabric API's LevelRenderEvents: fired by the level renderer at the start of the main
// pass, while features are submitted, and at its end.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    public static final Event<StartMain> START_MAIN = EventFactory.createArrayBacked(StartMain.class,
            listeners -> context -> {
                for (StartMain listener : listeners) listener.startMain(context);
            });
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> {
                for (CollectSubmits listener : listeners) listener.collectSubmits(context);
            });
    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class,
            listeners -> context -> {
                for (EndMain listener : listeners) listener.endMain(context);
            });

    /** Before the block outline is drawn; a listener that answers false keeps the game's outline from being drawn. */
    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = EventFactory.createArrayBacked(BeforeBlockOutline.class,
            listeners -> (context, outline) -> {
                boolean draw = true;
                for (BeforeBlockOutline listener : listeners) draw &= listener.beforeBlockOutline(context, outline);
                return draw;
            });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface BeforeBlockOutline {
        boolean beforeBlockOutline(LevelRenderContext context, net.minecraft.client.renderer.state.level.BlockOutlineRenderState outline);
    }

    @FunctionalInterface
    public interface StartMain {
        void startMain(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface EndMain {
        void endMain(LevelRenderContext context);
    }
}
