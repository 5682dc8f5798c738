/*
 * Collects per-run armor rendering and cache-building statistics in static counters, then turns
 * them into log lines. start clears the counters and the last report. Render paths take a
 * timestamp from begin and pass it to optimized or original, and cache builds pass theirs to
 * cachePrepared. stop ends the run and stores the report, which append merges into other line
 * lists.
 */
package com.obnevio.senkosbertmesh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArmorBenchmark {
    private static final Logger LOG = LoggerFactory.getLogger("PeldeVoBench");
    /**
     * While false, begin returns 0, and every recorder treats a 0 timestamp as "do not count".
     */
    private static boolean active;
    private static String label;
    private static long calls,optimizedCalls,originalCalls,totalNanos,vertices,transforms,
            cacheNanos,cacheBuilds,cacheRejected;
    /**
     * Ring of recent per-call durations. The slot is calls modulo 65,536, so call 65,537
     * overwrites the first sample.
     */
    private static final long[] samples = new long[65_536];
    private static List<String> report = List.of();

    public static void start(String requestedLabel) {active=true;label=requestedLabel==null?"mesh":requestedLabel;calls=optimizedCalls=originalCalls=totalNanos=vertices=transforms=cacheNanos=cacheBuilds=cacheRejected=0;report=List.of();}
    public static long begin() {return active ? System.nanoTime() : 0L;}

    private static void timing(long started){
        if(started==0L||!active) return;
        // Clamping to zero keeps an out-of-order clock reading from subtracting from the total.
        long nanos=Math.max(0L,System.nanoTime()-started);
        samples[(int)(calls%samples.length)]=nanos;
        calls++;totalNanos+=nanos;
    }
    public static void optimized(long started,IndexedArmorMesh mesh){
        if(started==0L||!active) return; timing(started);optimizedCalls++;vertices+=mesh.vertexCount();
        transforms+=mesh.transformCount();
    }
    public static void original(long started){
        if(started==0L||!active) return; timing(started);originalCalls++;
    }
    public static void cachePrepared(long started,IndexedArmorMesh mesh){
        if(started==0L||!active) return; cacheNanos+=System.nanoTime()-started;
        // A null mesh is counted as declined rather than built, and the time spent is still added
        // to cacheNanos.
        if(mesh==null) cacheRejected++; else cacheBuilds++;
    }
    public static void cacheFailure(String error){
        LOG.warn("[PeldeVoBench] Armor mesh cache preparation failed ({}); using Bert's original renderer for this mesh",error);
    }

    public static void stop(){
        if(!active) return; active=false;List<String> lines=new ArrayList<>();
        lines.add("[PeldeVoBench] Armor detail for '"+label+"' (indexed transforms "+(SenkosBertMesh.ENABLED.get()?"ON":"OFF")+")");
        // Only min(calls, 65,536) entries are copied, so unused zero slots in the ring cannot pull
        // the percentiles down.
        long[] retained=Arrays.copyOf(samples,(int)Math.min(calls,samples.length)); Arrays.sort(retained);
        lines.add(String.format(Locale.ROOT,"[PeldeVoBench] Piece render CPU: %,d calls | %.2fus avg | %.2fus p95 | %.2fus p99 (up to 65536 recent samples)",calls,calls==0?0:totalNanos/(double)calls/1_000.0,percentile(retained,.95)/1_000.0,percentile(retained,.99)/1_000.0));
        // Without indexing, each emitted vertex costs one position and one normal transform. For
        // example, 1,000 vertices with 300 unique positions and 200 normals give (2,000 − 500) /
        // 2,000 = 75% fewer.
        lines.add(String.format(Locale.ROOT,"[PeldeVoBench] Indexed %,d calls | original %,d calls | %,d vertices emitted | %,d vector transforms | %.1f%% fewer vector transforms in indexed calls",optimizedCalls,originalCalls,vertices,transforms,vertices==0?0:100.0*(2*vertices-transforms)/(2*vertices)));
        lines.add(String.format(Locale.ROOT,"[PeldeVoBench] New caches %,d | declined %,d | build CPU %.3fms | reserved %.2f MiB / 64 MiB. Geometry/vertex count is unchanged.",cacheBuilds,cacheRejected,cacheNanos/1_000_000.0,IndexedArmorMesh.reservedBytes()/(1024.0*1024.0)));
        if(calls==0) lines.add("[PeldeVoBench] No Bert armor pieces were rendered during this run.");
        // The immutable report stays available to append until the next start clears it.
        report=List.copyOf(lines); report.forEach(LOG::info);
    }

    /**
     * Nearest-rank lookup on the sorted copy. With 100 samples at .95, ceil(95) − 1 gives index
     * 94; with one sample, index 0; an empty array yields 0.
     */
    private static long percentile(long[] values,double fraction){
        return values.length==0?0:values[Math.min(values.length-1,(int)Math.ceil(values.length*fraction)-1)];
    }

    public static List<String> append(List<String> original){
        if(report.isEmpty()) return original;
        // Lines already present are skipped, so appending to a list that already holds the report
        // adds nothing.
        List<String> result=new ArrayList<>(original); for(String line:report) if(!result.contains(line)) result.add(line);
        return List.copyOf(result);
    }
}
