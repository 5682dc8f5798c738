// Stand-in for Fabric API's HudElementRegistry: the game's own HUD layer (the hotbar: its items),
// then the layers the mods add, drawn in order; a mod may wrap one of the game's.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        ELEMENTS.put(VanillaHudElements.HOTBAR, (graphics, deltaTracker) -> {
            var player = net.minecraft.client.Minecraft.getInstance().player;
            for (int slot = 0; player != null && slot < 9; slot++) {
                var stack = player.getInventory().getItem(slot);
                if (!stack.isEmpty()) {
                    graphics.item(stack, graphics.guiWidth() / 2 - 88 + slot * 20, graphics.guiHeight() - 19);
                }
            }
        });
    }

    private HudElementRegistry() {
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        ELEMENTS.computeIfPresent(id, (key, element) -> replacer.apply(element));
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** One HUD frame: every added layer draws into the graphics. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ELEMENTS.values().forEach(element -> element.render(graphics, deltaTracker));
    }
}
