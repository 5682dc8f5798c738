/*
 * Hooks a benchmark class, matched by name, so the armor-mesh benchmark runs alongside it. The
 * armor benchmark starts after the host's start, using the host's label. It stops before the
 * host's stop body runs. The report lines returned by stop and lastReport are passed through
 * ArmorBenchmark.append before reaching the caller.
 */
package com.obnevio.senkosbertmesh.mixin;

import com.obnevio.senkosbertmesh.ArmorBenchmark;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.obnevio.taczmeshpilotcompat.benchmark.MeshBenchmark", remap = false)
public abstract class MeshBenchmarkBridgeMixin {
    @Inject(method = "start", at = @At("RETURN"))
    private static void senkosBertMesh$start(int seconds, String label, CallbackInfoReturnable<List<String>> cir) {
        ArmorBenchmark.start(label);
    }
    /**
     * HEAD ends armor timing before the host's stop body runs.
     */
    @Inject(method = "stop", at = @At("HEAD"))
    private static void senkosBertMesh$stop(boolean automatic, CallbackInfoReturnable<List<String>> cir) {
        ArmorBenchmark.stop();
    }
    /**
     * cancellable is required for setReturnValue to replace the returned list.
     */
    @Inject(method = "stop", at = @At("RETURN"), cancellable = true)
    private static void senkosBertMesh$append(boolean automatic, CallbackInfoReturnable<List<String>> cir) {
        cir.setReturnValue(ArmorBenchmark.append(cir.getReturnValue()));
    }
    @Inject(method = "lastReport", at = @At("RETURN"), cancellable = true)
    private static void senkosBertMesh$report(CallbackInfoReturnable<List<String>> cir) {
        cir.setReturnValue(ArmorBenchmark.append(cir.getReturnValue()));
    }
}
