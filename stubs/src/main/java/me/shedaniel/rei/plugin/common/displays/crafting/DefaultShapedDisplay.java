// Stand-in for REI's default shaped crafting display: only its serializer, which REI's own plugin
// registers at the end of each reload.
package me.shedaniel.rei.plugin.common.displays.crafting;

import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;

public final class DefaultShapedDisplay {
    public static final DisplaySerializer<Display> SERIALIZER = new DisplaySerializer<>() {
    };

    private DefaultShapedDisplay() {
    }
}
