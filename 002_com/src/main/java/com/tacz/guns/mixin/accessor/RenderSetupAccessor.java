package com.tacz.guns.mixin.accessor;

import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取 {@code outputTarget} 字段的访问器。
 */
@Mixin(RenderSetup.class)
public interface RenderSetupAccessor {
    /**
     * Mixin generates this getter, reading outputTarget directly.
     */
    @Accessor("outputTarget")
    OutputTarget tacz$outputTarget();
}
