package com.tacz.guns.mixin.accessor;

import javax.annotation.Nullable;

import net.minecraft.class_10866;
import net.minecraft.class_10867;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取渲染 pass 当前使用的 pipeline 字段 (可能为 null)。
 */
@Mixin(class_10866.class)
public interface GlRenderPassAccessor {
    /**
     * May return null when the pass has no pipeline, so callers must check.
     */
    @Accessor("field_57868")
    @Nullable
    class_10867 tacz$pipeline();
}
