/*
 * Compiles a captured OBJ box into an indexed mesh and checks that corners share positions and
 * normals. Under a translated and scaled pose, the indexed mesh must draw the same vertices in the
 * same order as the direct render. compile returns null for an empty capture and for one that is
 * not whole quads.
 */
package com.obnevio.senkosbertmesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belvevik.bertsarmor.client.model.RawObjMesh;
import com.belvevik.bertsarmor.client.model.RawObjMeshCache;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class IndexedArmorMeshTest {
    @Test
    void sharedCornersAreTransformedOnceAndDrawnInTheOriginalOrder() {
        RawObjMesh box = RawObjMeshCache.get(Identifier.fromNamespaceAndPath("bertsarmor", "models/obj/placeholder_head.obj"));
        assertNotNull(box);
        // compile passes a capture to the given renderer, records what the box draws into it, and
        // returns null when that cannot be indexed.
        IndexedArmorMesh indexed = IndexedArmorMesh.compile(capture -> box.render(new PoseStack(), capture, 0, 0, 1, 1, 1, 1));
        assertNotNull(indexed);
        // A box has 6 faces of 4 corners, which is 24 vertices, but only 8 distinct positions and
        // 6 distinct normals, one per face.
        assertEquals(24, indexed.vertexCount());
        assertEquals(8, indexed.positionCount());
        assertEquals(6, indexed.normalCount());

        PoseStack pose = new PoseStack();
        pose.translate(0.5F, 1.0F, -2.0F);
        pose.scale(2.0F, 2.0F, 2.0F);
        BufferBuilder original = new BufferBuilder();
        BufferBuilder optimized = new BufferBuilder();
        // Both renders get the same pose, light and color, so each vertex can be compared one to
        // one by index.
        box.render(pose, original, 0xF000F0, 0, 1, 0.5F, 1, 1);
        indexed.render(pose, optimized, 0xF000F0, 0, 1, 0.5F, 1, 1);
        assertEquals(original.vertices().size(), optimized.vertices().size());
        for (int i = 0; i < original.vertices().size(); i++) {
            BufferBuilder.Vertex a = original.vertices().get(i);
            BufferBuilder.Vertex b = optimized.vertices().get(i);
            assertEquals(a.x, b.x, 1e-5F);
            assertEquals(a.y, b.y, 1e-5F);
            assertEquals(a.z, b.z, 1e-5F);
            assertEquals(a.u, b.u, 1e-6F);
            assertEquals(a.v, b.v, 1e-6F);
            assertEquals(a.ny, b.ny, 1e-5F);
            assertEquals(a.argb(), b.argb());
            assertEquals(a.light, b.light);
        }
    }

    @Test
    void declinesMeshesThatAreNotWholeQuads() {
        // Nothing is captured, so there is nothing to index.
        assertNull(IndexedArmorMesh.compile(capture -> { }));
        // A single vertex is not a multiple of four, so it does not form a whole quad.
        assertNull(IndexedArmorMesh.compile(capture -> capture.addVertex(0, 0, 0).setUv(0, 0).setNormal(0, 1, 0)));
    }
}
