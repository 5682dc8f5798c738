/*
 * Records one timed section in a run named x. It then checks that append adds five tagged report
 * lines after the caller's line and names the run. Appending to a list that already holds the
 * report returns it unchanged.
 */
package com.obnevio.bertgpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class GpuBenchTest {
    @Test
    void appendsTheRunReportOnceAfterTheHostLines() {
        GpuBench.start("x");
        GpuBench.whole(GpuBench.begin(), true);
        GpuBench.stop();

        List<String> report = GpuBench.append(List.of("a"));
        assertEquals("a", report.getFirst());
        assertEquals(6, report.size());
        assertTrue(report.subList(1, 6).stream().allMatch(line -> line.startsWith("[BertGpuBench]")), report::toString);
        assertTrue(report.get(1).contains("'x'"), report::toString);
        assertEquals(report, GpuBench.append(report));
    }
}
