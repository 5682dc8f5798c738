package com.peldevo.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LegacyArmorIdsTest {
    @Test
    void renamesOnlyTheOldBertsArmorIds() {
        assertEquals("bertsarmor:tap_hungaryww2_helmet", LegacyArmorIds.migrate("bertsarmor:tap_hungayww2_helmet"));
        assertEquals("other:tap_hungayww2_helmet", LegacyArmorIds.migrate("other:tap_hungayww2_helmet"));
        assertEquals("bertsarmor:altyn_helmet", LegacyArmorIds.migrate("bertsarmor:altyn_helmet"));
    }
}
