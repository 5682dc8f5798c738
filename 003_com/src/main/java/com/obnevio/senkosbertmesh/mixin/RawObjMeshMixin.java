/*
 * Replaces RawObjMesh.render with a cached IndexedArmorMesh when the mesh is enabled and the
 * consumer is supported. The first supported call compiles the mesh once by re-running the
 * original render into a capture. Later calls draw the cached mesh and cancel the original. Every
 * fallback lets the original run, timed from the HEAD hook to the RETURN hook through
 * originalStart.
 */
package com.obnevio.senkosbertmesh.mixin;

import com.belvevik.bertsarmor.client.model.RawObjMesh;
import com.obnevio.senkosbertmesh.ArmorBenchmark;
import com.obnevio.senkosbertmesh.ConsumerCompatibility;
import com.obnevio.senkosbertmesh.IndexedArmorMesh;
import com.obnevio.senkosbertmesh.SenkosBertMesh;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RawObjMesh.class, remap = false)
public abstract class RawObjMeshMixin {
    /**
     * Stays null if compile threw, returned null or was refused by reserve, and the original
     * render is then used for this instance.
     */
    @Unique private IndexedArmorMesh senkosBertMesh$mesh;
    /**
     * Set before the attempt, so a failed compile is never retried.
     */
    @Unique private boolean senkosBertMesh$prepared;
    /**
     * True only while compile re-enters render, so both hooks step aside.
     */
    @Unique private boolean senkosBertMesh$capturing;
    @Unique private long senkosBertMesh$originalStart;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void senkosBertMesh$render(PoseStack poses, VertexConsumer consumer, int light, int overlay,
                                       float red, float green, float blue, float alpha, CallbackInfo ci) {
        // The capture pass re-enters render; let it run the original code untouched.
        if (senkosBertMesh$capturing) return;
        // Leaves prepared untouched, so a later supported consumer can still trigger compilation.
        if (!SenkosBertMesh.ENABLED.get() || !ConsumerCompatibility.supports(consumer)) {
            senkosBertMesh$originalStart = ArmorBenchmark.begin();
            return;
        }

        if (!senkosBertMesh$prepared) {
            senkosBertMesh$prepared = true;
            long began = ArmorBenchmark.begin();
            senkosBertMesh$capturing = true;
            try {
                IndexedArmorMesh compiled = IndexedArmorMesh.compile(capture -> ((RawObjMesh) (Object) this)
                        .render(new PoseStack(), capture, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F));
                if (compiled != null && IndexedArmorMesh.reserve(compiled.bytes())) senkosBertMesh$mesh = compiled;
            } catch (RuntimeException exception) {
                ArmorBenchmark.cacheFailure(exception.getClass().getSimpleName());
            } finally {
                // Cleared in finally so an exception cannot leave both hooks disabled.
                senkosBertMesh$capturing = false;
                ArmorBenchmark.cachePrepared(began, senkosBertMesh$mesh);
            }
        }

        if (senkosBertMesh$mesh == null) {
            senkosBertMesh$originalStart = ArmorBenchmark.begin();
            return;
        }

        long began = ArmorBenchmark.begin();
        senkosBertMesh$mesh.render(poses, consumer, light, overlay, red, green, blue, alpha);
        ArmorBenchmark.optimized(began, senkosBertMesh$mesh);
        // Cancelling returns before the original body and its RETURN hook.
        ci.cancel();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void senkosBertMesh$original(PoseStack poses, VertexConsumer consumer, int light, int overlay,
                                         float red, float green, float blue, float alpha, CallbackInfo ci) {
        // Capture time is reported through cachePrepared, not as an original render.
        if (senkosBertMesh$capturing) return;
        ArmorBenchmark.original(senkosBertMesh$originalStart);
        senkosBertMesh$originalStart = 0L;
    }
}
