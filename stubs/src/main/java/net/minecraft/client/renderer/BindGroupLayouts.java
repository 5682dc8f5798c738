// Stand-in for Minecraft's BindGroupLayouts: the shader binding sets pipelines declare.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = new BindGroupLayout("dynamic_transforms");
    public static final BindGroupLayout PROJECTION = new BindGroupLayout("projection");
    public static final BindGroupLayout FOG = new BindGroupLayout("fog");
    public static final BindGroupLayout LIGHTING = new BindGroupLayout("lighting");
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("sampler0");
    public static final BindGroupLayout SAMPLER1 = new BindGroupLayout("sampler1");
    public static final BindGroupLayout SAMPLER2 = new BindGroupLayout("sampler2");

    private BindGroupLayouts() {
    }
}
