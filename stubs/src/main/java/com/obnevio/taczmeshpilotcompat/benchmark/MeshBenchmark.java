// Stand-in for the mesh benchmark of an absent companion mod: a run is started under a label and
// stopped, and the report lists the label and how long the run took.
package com.obnevio.taczmeshpilotcompat.benchmark;

import java.util.List;

public final class MeshBenchmark {
    private static String label;
    private static long startedAt;
    private static List<String> lastReport = List.of();

    private MeshBenchmark() {
    }

    public static List<String> start(int duration, String runLabel) {
        label = runLabel;
        startedAt = System.nanoTime();
        return List.of("Benchmark " + runLabel + " started for " + duration + " s");
    }

    public static List<String> stop(boolean automatic) {
        if (label == null) {
            return List.of("No benchmark running");
        }
        lastReport = List.of("Benchmark " + label + (automatic ? " finished" : " stopped") + " after " + (System.nanoTime() - startedAt) / 1_000_000 + " ms");
        label = null;
        return lastReport;
    }

    public static List<String> lastReport() {
        return lastReport;
    }
}
