package cn.syvenia.tacz.mixin.client.accessor;

import java.util.List;

import net.minecraft.class_4068;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_437.class)
public interface ScreenAccessor {
    /**
     * The accessor returns the field's own list, so any change to it affects what the screen
     * renders.
     */
    @Accessor("renderables")
    List<class_4068> tacz$getRenderables();
}
