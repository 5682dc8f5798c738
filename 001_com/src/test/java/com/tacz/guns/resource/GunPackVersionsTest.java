/*
 * Checks the version range syntax that GunPackVersions.matches accepts and the dependency gate
 * built on it. The syntax covers interval brackets, empty bounds, comma-separated unions and a >=
 * form. In the gate, the second argument tells whether the map belongs to an overlay.
 */
package com.tacz.guns.resource;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.fabricmc.loader.api.Version;

import org.junit.jupiter.api.Test;

class GunPackVersionsTest {
    @Test
    void rangesAndUnions() throws Exception {
        // A round bracket excludes its bound and a square one includes it, so (1.20,1.21] admits
        // 1.21 but not 1.20.
        assertTrue(GunPackVersions.matches("(1.20,1.21]", Version.parse("1.21")));
        assertFalse(GunPackVersions.matches("(1.20,1.21]", Version.parse("1.20")));
        assertTrue(GunPackVersions.matches("[1.20,1.21),[26.1]", Version.parse("26.1")));
        // Empty bounds leave the range open on both sides, so any version matches.
        assertTrue(GunPackVersions.matches("[,)", Version.parse("3")));
        assertTrue(GunPackVersions.matches(">=26", Version.parse("26.1.2")));
        // These are refused: an unclosed bracket, a single version in round brackets, and a blank
        // string.
        assertThrows(IllegalArgumentException.class, () -> GunPackVersions.matches("[x", Version.parse("1")));
        assertThrows(IllegalArgumentException.class, () -> GunPackVersions.matches("(1.0)", Version.parse("1")));
        assertThrows(IllegalArgumentException.class, () -> GunPackVersions.matches(" ", Version.parse("1")));
    }

    @Test
    void dependencyGate() throws Exception {
        // With no dependency map there is nothing to fail.
        assertTrue(GunPackVersions.dependenciesMatch(null, false));
        // Overlays do not check minecraft; the pack itself does.
        assertTrue(GunPackVersions.dependenciesMatch(Map.of("minecraft", "[1.20.1]"), true));
        assertFalse(GunPackVersions.dependenciesMatch(Map.of("minecraft", "[1.20.1]"), false));
        assertTrue(GunPackVersions.dependenciesMatch(Map.of("minecraft", "[26.1,27)", "tacz", "*"), false));
        // A dependency on a mod that is not loaded fails whatever its range.
        assertFalse(GunPackVersions.dependenciesMatch(Map.of("some_missing_mod", "*"), false));
        // The loaded lrtactical version is expected to fall in [0.3,0.4), so the >=1 range below
        // fails.
        assertTrue(GunPackVersions.dependenciesMatch(Map.of("lrtactical", "[0.3,0.4)"), false));
        assertFalse(GunPackVersions.dependenciesMatch(Map.of("lrtactical", ">=1"), false));
    }
}
