/*
 * Times a single call in a run named x. It then checks that append adds four tagged report lines
 * after the caller's line and that the call count shows one call. Appending to a list that already
 * holds the report returns it unchanged.
 */
package com.obnevio.senkosbertmesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ArmorBenchmarkTest {
    @Test
    void appendsTheRunReportOnceAfterTheHostLines() {
        ArmorBenchmark.start("x");
        ArmorBenchmark.original(ArmorBenchmark.begin());
        ArmorBenchmark.stop();

        List<String> report = ArmorBenchmark.append(List.of("a"));
        assertEquals("a", report.getFirst());
        assertEquals(5, report.size());
        assertTrue(report.subList(1, 5).stream().allMatch(line -> line.startsWith("[PeldeVoBench]")), report::toString);
        assertTrue(report.get(2).contains("1 calls"), report::toString);
        assertEquals(report, ArmorBenchmark.append(report));
    }
}
