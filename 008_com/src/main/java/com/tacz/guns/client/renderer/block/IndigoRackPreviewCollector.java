/*
 * Hands each Fabric item submission to the inherited submitItem for its plain quads, then replays
 * the mesh's quads as custom geometry on the output. The mesh quads are first copied into one
 * mutable mesh per render type, and each mesh becomes one submission. When the geometry is drawn,
 * every vertex gets its tint, a combined light value and a normal.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.mesh.MeshView;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.renderer.v1.render.ItemRenderTypeGetter;
import net.fabricmc.fabric.impl.client.indigo.renderer.accessor.AccessRenderCommandQueue;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3fc;

final class IndigoRackPreviewCollector extends RackPreviewCollector
        implements AccessRenderCommandQueue {
    IndigoRackPreviewCollector(SubmitNodeCollector output) {
        super(output);
    }

    @Override
    public void fabric_submitItem(PoseStack pose, ItemDisplayContext context, int light, int overlay,
                                  int outline, int[] tints, List<BakedQuad> quads,
                                  RenderType layer, ItemStackRenderState.FoilType foil,
                                  MeshView mesh, ItemRenderTypeGetter getter) {
        submitItem(pose, context, light, overlay, outline, tints, quads,
                layer, foil);
        // A LinkedHashMap keeps batches in the order their render types first appear, so the
        // submissions follow the mesh's quad order by type.
        LinkedHashMap<RenderType, MutableMesh> batches = new LinkedHashMap<>();
        // Group mesh quads by their resolved render type; the item layer is the
        // fallback when no getter is present or it yields no type.
        mesh.forEach(q -> {
            RenderType type = getter == null
                    ? null
                    : getter.renderType(q.atlas(), q.renderLayer());
            // The key is the type after the inherited material mapping, so quads whose types map
            // to the same value share one batch.
            var selected = material(type == null ? layer : type);
            // A new mutable mesh is made the first time a key is seen; each quad is copied into it
            // through its emitter and emitted.
            batches.computeIfAbsent(selected,
                    ignored -> Renderer.get().mutableMesh()).emitter()
                    .copyFrom(q).emit();
        });
        batches.forEach((type, batch) -> output.submitCustomGeometry(pose, type,
                (entry, consumer) -> batch.forEach(q -> {
            // A negative or too-large tint index yields -1, all channels at full, which leaves the
            // vertex color unchanged when multiplied. For example, index 2 with two tints gives
            // -1.
            int tint = q.tintIndex() >= 0 && q.tintIndex() < tints.length
                    ? tints[q.tintIndex()] : -1;
            // Used for any vertex that carries no normal of its own.
            Vector3fc face = q.faceNormal();
            for (int v = 0; v < 4; v++) {
                int vertex = q.lightmap(v);
                // Emissive quads take a fixed packed value. Otherwise each channel is the larger
                // of submitted and vertex light: block 5 and sky 12 against block 9 and sky 0
                // gives block 9 and sky 12.
                int lit = q.emissive() ? 0xF000F0
                        : LightCoordsUtil.pack(
                                Math.max(LightCoordsUtil.block(light),
                                        LightCoordsUtil.block(vertex)),
                                Math.max(LightCoordsUtil.sky(light),
                                        LightCoordsUtil.sky(vertex)));
                boolean normal = q.hasNormal(v);
                consumer.addVertex(entry.pose(),
                        q.x(v), q.y(v), q.z(v))
                        .setColor(alpha(ARGB.multiply(
                                q.color(v), tint)))
                        .setUv(q.u(v), q.v(v)).setOverlay(overlay)
                        .setLight(lit).setNormal(entry,
                                normal ? q.normalX(v) : face.x(),
                                normal ? q.normalY(v) : face.y(),
                                normal ? q.normalZ(v) : face.z());
            }
        })));
    }
}
