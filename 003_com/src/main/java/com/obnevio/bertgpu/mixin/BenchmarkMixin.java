/*
 * Hooks a MeshBenchmark class from another mod so GpuBench follows its lifecycle. After start
 * returns, GpuBench.start receives the same label. At the head of stop, GpuBench.stop runs first.
 * When stop or lastReport returns, the returned line list is replaced by GpuBench.append's result.
 * @Pseudo lets this mixin be present even when that target class is absent.
 */
package com.obnevio.bertgpu.mixin;

import com.obnevio.bertgpu.GpuBench;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.obnevio.taczmeshpilotcompat.benchmark.MeshBenchmark", remap = false)
public abstract class BenchmarkMixin {
    @Inject(method = "start", at = @At("RETURN"))
    private static void bertgpu$start(int duration, String label,
                                      CallbackInfoReturnable<List<String>> response) {
        GpuBench.start(label);
    }

    /**
     * Using HEAD rather than RETURN makes GpuBench stop before the RETURN hook below asks it to
     * append to the same stop call's result.
     */
    @Inject(method = "stop", at = @At("HEAD"))
    private static void bertgpu$beforeStop(boolean automatic,
                                           CallbackInfoReturnable<List<String>> response) {
        GpuBench.stop();
    }

    /**
     * One handler serves both targets and declares only the callback, which Mixin accepts when the
     * target's own arguments are not needed.
     */
    @Inject(method = {"stop", "lastReport"}, at = @At("RETURN"), cancellable = true)
    private static void bertgpu$append(CallbackInfoReturnable<List<String>> response) {
        response.setReturnValue(GpuBench.append(response.getReturnValue()));
    }
}
