package com.tacz.guns.client.renderer.block;

import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.mesh.MeshView;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.renderer.v1.render.ItemRenderTypeGetter;
import net.fabricmc.fabric.impl.client.indigo.renderer.accessor.AccessRenderCommandQueue;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_765;
import net.minecraft.class_777;
import net.minecraft.class_811;
import net.minecraft.class_9848;

import org.joml.Vector3fc;

/**
 * Collector that also takes Fabric mesh submissions: the plain quads go through the inherited
 * path, then the mesh quads are batched by render type and written vertex by vertex.
 */
final class IndigoRackPreviewCollector extends RackPreviewCollector
        implements AccessRenderCommandQueue {
    IndigoRackPreviewCollector(class_11659 output) {
        super(output);
    }

    @Override
    public void fabric_submitItem(class_4587 pose, class_811 context, int light, int overlay,
                                  int outline, int[] tints, List<class_777> quads,
                                  class_1921 layer, class_10444.class_10445 foil,
                                  MeshView mesh, ItemRenderTypeGetter getter) {
        // The plain quads are submitted first, so they keep their place ahead of every mesh batch.
        method_73480(pose, context, light, overlay, outline, tints, quads,
                layer, foil);
        // Insertion order is kept, so the batches are submitted in the order their render types
        // first occur in the mesh.
        LinkedHashMap<class_1921, MutableMesh> batches = new LinkedHashMap<>();
        // Group mesh quads by their resolved render type; the item layer is the
        // fallback when no getter is present or it yields no type.
        mesh.forEach(q -> {
            class_1921 type = getter == null
                    ? null
                    : getter.renderType(q.atlas(), q.renderLayer());
            var selected = material(type == null ? layer : type);
            batches.computeIfAbsent(selected,
                    ignored -> Renderer.get().mutableMesh()).emitter()
                    .copyFrom(q).emit();
        });
        batches.forEach((type, batch) -> output.method_73483(pose, type,
                (entry, consumer) -> batch.forEach(q -> {
            // A tint index outside the tints array, including a negative one, uses -1.
            int tint = q.tintIndex() >= 0 && q.tintIndex() < tints.length
                    ? tints[q.tintIndex()] : -1;
            Vector3fc face = q.faceNormal();
            for (int v = 0; v < 4; v++) {
                int vertex = q.lightmap(v);
                // Emissive quads always get 0xF000F0. Other vertices take the larger of the
                // submitted light and their own lightmap, channel by channel.
                int lit = q.emissive() ? 0xF000F0
                        : class_765.method_23687(
                                Math.max(class_765.method_24186(light),
                                        class_765.method_24186(vertex)),
                                Math.max(class_765.method_24187(light),
                                        class_765.method_24187(vertex)));
                // A vertex with no normal of its own falls back to the face normal.
                boolean normal = q.hasNormal(v);
                consumer.method_22918(entry.method_23761(),
                        q.x(v), q.y(v), q.z(v))
                        .method_39415(alpha(class_9848.method_61322(
                                q.color(v), tint)))
                        .method_22913(q.u(v), q.v(v)).method_22922(overlay)
                        .method_60803(lit).method_60831(entry,
                                normal ? q.normalX(v) : face.x(),
                                normal ? q.normalY(v) : face.y(),
                                normal ? q.normalZ(v) : face.z());
            }
        })));
    }
}
