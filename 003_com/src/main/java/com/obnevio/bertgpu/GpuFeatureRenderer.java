/*
 * Diverts compatible armor submissions away from the base model renderer into instanced GPU
 * batches and leaves the rest to the base class. buildGroup appends one batch list per group.
 * executeGroup draws the list at the same index after the base class draws its share, so the build
 * order of groups must match their execution indices. finishExecute then closes every batch.
 */
package com.obnevio.bertgpu;

import com.belvevik.bertsarmor.client.model.ObjArmorHumanoidModel;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class GpuFeatureRenderer extends ModelFeatureRenderer {
    public static final FeatureRendererType<ModelFeatureRenderer.Submit<?>> TYPE = FeatureRendererType.create("Bert Armor Persistent Mesh");
    /**
     * One batch list per buildGroup call, indexed by group and cleared after each execution.
     */
    private final List<List<GpuBatch>> gpuGroups = new ArrayList<>();
    @Override protected void buildGroup(FeatureFrameContext context,List<ModelFeatureRenderer.Submit<?>> rawGroup) { List<ModelFeatureRenderer.Submit<?>> fallback=new ArrayList<>(); List<GpuBatch> gpu=new ArrayList<>(); gpuGroups.add(gpu); Map<BatchKey,GpuBatch> current=new HashMap<>(); Map<RenderType,PreparedRenderType> preparedTypes=new IdentityHashMap<>();
        // Submissions without a GPU pipeline or mesh go to the base class. Compatible ones are
        // animated now, since batch.add reads the posed parts. Batches are keyed by mesh and
        // render type; with batching on, a ninth matching submission starts a new batch because
        // the eighth filled the old one, and with batching off each submission gets its own.
        // Prepared render types are shared per RenderType identity within the group.
        for(ModelFeatureRenderer.Submit<?> raw:rawGroup){ if(!GpuArmor.compatible(raw)){fallback.add(raw);continue;} ObjArmorHumanoidModel<?> model=(ObjArmorHumanoidModel<?>)raw.model(); RenderPipeline drawPipeline=GpuArmor.pipeline(raw.renderType().pipeline()); GpuArmor.Mesh mesh=drawPipeline==null ? null : GpuArmor.mesh(model.preset()); if(mesh==null){fallback.add(raw);continue;} long timer=GpuBench.begin(); ((Model) model).setupAnim(raw.state()); PreparedRenderType prepared=preparedTypes.computeIfAbsent(raw.renderType(), RenderType::prepare); BatchKey key=new BatchKey(mesh, raw.renderType()); GpuBatch batch=current.get(key); int capacity = BertGpu.BATCHING.get() ? GpuBatch.CAPACITY : 1; if(batch==null || batch.count==capacity){batch=new GpuBatch(mesh,drawPipeline,prepared);gpu.add(batch);current.put(key,batch);} batch.add(raw, model); GpuBench.whole(timer,true);} super.buildGroup(context,fallback);}
    private record BatchKey(GpuArmor.Mesh mesh, RenderType renderType) {}
    /**
     * Base-class submissions draw first, then this group's batches in the order they were created.
     */
    @Override public void executeGroup(FeatureFrameContext context,int index,List<ModelFeatureRenderer.Submit<?>> rawGroup,boolean translucent){ super.executeGroup(context,index,rawGroup,translucent); for(GpuBatch group : gpuGroups.get(index)) group.draw(); }
    @Override public void finishExecute(FeatureFrameContext context){super.finishExecute(context); clearGroups();}
    private void clearGroups(){for(List<GpuBatch> group:gpuGroups)for(GpuBatch gpuGroup:group)gpuGroup.close();gpuGroups.clear();}
    /**
     * Unlike finishExecute, this also clears GpuArmor's shared cache.
     */
    public void close(){clearGroups();GpuArmor.clear();}
}
