// Stand-in for Fabric API's ScreenEvents: fired before and after a screen is initialized, and around
// each frame a screen extracts its drawing, per screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = EventFactory.createArrayBacked(BeforeInit.class,
            listeners -> (client, screen, width, height) -> {
                for (BeforeInit listener : listeners) listener.beforeInit(client, screen, width, height);
            });
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, width, height) -> {
                for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
            });
    /**
     * Each screen's extract events live here for as long as the screen object does, kept across
     * re-inits, while Fabric API creates a screen's events anew before each init, so listeners
     * registered once keep firing after a resize only in this stub.
     */
    private static final Map<Screen, Event<BeforeExtract>> BEFORE_EXTRACT = new WeakHashMap<>();
    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<BeforeExtract> beforeExtract(Screen screen) {
        return BEFORE_EXTRACT.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeExtract.class,
                listeners -> (scr, graphics, mouseX, mouseY, tickDelta) -> {
                    for (BeforeExtract listener : listeners) listener.beforeExtract(scr, graphics, mouseX, mouseY, tickDelta);
                }));
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER_EXTRACT.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterExtract.class,
                listeners -> (scr, graphics, mouseX, mouseY, tickDelta) -> {
                    for (AfterExtract listener : listeners) listener.afterExtract(scr, graphics, mouseX, mouseY, tickDelta);
                }));
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
