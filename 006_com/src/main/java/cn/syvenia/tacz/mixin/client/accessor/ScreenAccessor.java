/*
 * Lets other code read the renderables list of any Screen through a getter added to it by the
 * mixin.
 */
package cn.syvenia.tacz.mixin.client.accessor;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenAccessor {
    /**
     * The returned value is the screen's own list field, not a copy, so changes made through it
     * affect that screen.
     */
    @Accessor("renderables")
    List<Renderable> tacz$getRenderables();
}
