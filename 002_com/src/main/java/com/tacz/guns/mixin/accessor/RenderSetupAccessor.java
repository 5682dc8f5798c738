package com.tacz.guns.mixin.accessor;

import net.minecraft.class_12246;
import net.minecraft.class_12247;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取 {@code outputTarget} 字段的访问器。
 */
@Mixin(class_12247.class)
public interface RenderSetupAccessor {
    /**
     * Mixin generates this getter, reading field_63989 directly.
     */
    @Accessor("field_63989")
    class_12246 tacz$outputTarget();
}
