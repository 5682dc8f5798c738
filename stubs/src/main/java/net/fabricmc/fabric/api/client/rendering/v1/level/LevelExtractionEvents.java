// Stand-in for Fabric API's LevelExtractionEvents: fired while a frame's level render state is
// extracted from the level.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.phys.HitResult;

public final class LevelExtractionEvents {
    /** After the block outline of the crosshair target is extracted (the state may hold none). */
    public static final Event<AfterBlockOutlineExtraction> AFTER_BLOCK_OUTLINE_EXTRACTION = EventFactory.createArrayBacked(
            AfterBlockOutlineExtraction.class, listeners -> (context, target) -> {
                for (AfterBlockOutlineExtraction listener : listeners) listener.afterBlockOutlineExtraction(context, target);
            });

    private LevelExtractionEvents() {
    }

    @FunctionalInterface
    public interface AfterBlockOutlineExtraction {
        void afterBlockOutlineExtraction(LevelExtractionContext context, HitResult target);
    }
}
