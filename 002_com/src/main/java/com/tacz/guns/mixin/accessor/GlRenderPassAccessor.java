/*
 * Mixin generates the body of tacz$pipeline, which reads GlRenderPass's pipeline field, so callers
 * must check the result for null.
 */
package com.tacz.guns.mixin.accessor;

import javax.annotation.Nullable;

import com.mojang.blaze3d.opengl.GlRenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取渲染 pass 当前使用的 pipeline 字段 (可能为 null)。
 */
@Mixin(GlRenderPass.class)
public interface GlRenderPassAccessor {
    @Accessor("pipeline")
    @Nullable
    RenderPipeline tacz$pipeline();
}
