/*
 * Collects benchmark counters and timings in static state between start and stop, turns them into
 * report lines, and merges those into another list. begin returns 0 while inactive, and the timing
 * methods treat a 0 start as no measurement, so no clock is read when benchmarking is off. start
 * zeroes every counter and clears the previous report. stop freezes and logs a report that stays
 * available to append until the next start.
 */
package com.obnevio.bertgpu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GpuBench {
    /**
     * report holds the last finished summary and is empty until stop runs; reasons counts fallback
     * causes in first-seen order.
     */
    private static boolean active; private static String label; private static long gpu; private static long fallback; private static long modelNanos; private static long poseNanos; private static long drawNanos; private static long buildNanos; private static long builds; private static long vertices; private static long models; private static long batchDraws; private static long batchInstances; private static long batchNanos; private static final Map<String,Long> reasons=new LinkedHashMap<>(); private static List<String> report=List.of();
    public static long begin() { return active ? System.nanoTime() : 0L; }
    public static void start(String value) { active=true; label=value; batchNanos=batchInstances=batchDraws=models=vertices=builds=buildNanos=drawNanos=poseNanos=modelNanos=fallback=gpu=0L; reasons.clear(); report=List.of(); }
    /**
     * Adds one model's elapsed time; ok counts it as a GPU model, otherwise as a fallback model
     * call.
     */
    public static void whole(long started,boolean ok) { if(started==0L||!active) return; modelNanos += System.nanoTime()-started; if(ok) models++; else fallback++; }
    public static void immediate() { if(active) gpu++; }
    /**
     * Each batch flush counts as one GPU draw covering the given number of instances.
     */
    public static void batch(int instances,long started) { if(active){gpu++;batchDraws++;batchInstances+=instances;if(started!=0L)batchNanos+=System.nanoTime()-started;}}
    public static void reason(String value) { if(active)reasons.merge(value,1L,Long::sum); }
    public static void build(long started) { if(started==0L||!active) return; buildNanos += System.nanoTime()-started; builds++; }
    public static void draw(long pose,long submission,int corners) { if(active){poseNanos+=pose;drawNanos+=submission;vertices+=corners;} }
    /**
     * Clearing active first turns later counter calls into no-ops; nanosecond totals print as
     * milliseconds, e.g. 2_500_000 ns becomes 2.500ms.
     */
    public static void stop() { if(!active) return; active=false; List<String> lines=new ArrayList<>(); lines.add("[BertGpuBench] '"+label+"' GPU setting "+BertGpu.ENABLED.get()+" | GPU draws "+gpu+" | fallback model calls "+fallback); lines.add(String.format(Locale.ROOT,"[BertGpuBench] Armor model CPU %.3fms total | palette CPU %.3fms | draw submission CPU %.3fms | cold cache CPU %.3fms (%d builds)",modelNanos/1e6,poseNanos/1e6,drawNanos/1e6,buildNanos/1e6,builds)); lines.add("[BertGpuBench] GPU geometry corners "+vertices+" | cached bytes "+GpuArmor.bytes()+" | fallbacks "+reasons); lines.add(String.format(Locale.ROOT,"[BertGpuBench] Batching setting %s | GPU model instances %d | instanced draws %d | batched instances %d | batch flush CPU %.3fms",BertGpu.BATCHING.get(),models,batchDraws,batchInstances,batchNanos/1e6)); lines.add("[BertGpuBench] GPU draws count physical submissions. CPU timers overlap; deferred batch flush is outside model timing unless flushed inline at capacity/state change. GPU execution is not timed. Geometry corners are not CPU re-emissions. Original Bert piece counters can be zero while GPU armor is visible."); report=List.copyOf(lines); report.forEach(GpuArmor.LOG::info); }
    /**
     * Keeps the original order and appends only report lines not already present, so repeated
     * calls add no duplicates; the result is an unmodifiable copy.
     */
    public static List<String> append(List<String> original) { var list=new ArrayList<>(original); for(String line:report) if(!list.contains(line)) list.add(line); return List.copyOf(list); }
}
