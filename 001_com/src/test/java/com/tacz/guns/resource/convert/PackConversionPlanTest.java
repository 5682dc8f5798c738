/*
 * Checks PackConversionPlan's bookkeeping. finish derives the status from the worst kind of issue
 * recorded. skipRecipe undoes only the converted fields of the file it names, as marked by
 * beginFile.
 */
package com.tacz.guns.resource.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PackConversionPlanTest {
    /**
     * Records at most one issue of each kind, then lets finish set the status string.
     */
    private static String status(boolean error, boolean skip, boolean skippedRecipe) {
        PackConversionPlan plan = new PackConversionPlan("p");
        if (error) plan.error("f", "$", "E", "error");
        if (skip) plan.skip("f", "$", "S", "skip");
        if (skippedRecipe) plan.skipRecipe("f", "$", "R", "recipe");
        plan.finish();
        return plan.status;
    }

    @Test
    void errorsOutrankSkipsWhichOutrankSkippedRecipes() {
        // Any error gives failed. Otherwise a skip gives skipped, and a skipped recipe alone gives
        // partial.
        assertEquals("failed", status(true, true, true));
        assertEquals("skipped", status(false, true, true));
        assertEquals("partial", status(false, false, true));
        assertEquals("complete", status(false, false, false));
    }

    @Test
    void aSkippedRecipeTakesBackOnlyTheChangesOfItsOwnFile() {
        PackConversionPlan plan = new PackConversionPlan("p");
        plan.beginFile("a.json");
        plan.converted("$.x", "kept");
        plan.beginFile("b.json");
        plan.converted("$.y", "undone");
        plan.converted("$.z", "undone");
        // Skipping b.json drops its two changes and keeps a.json's, so the count falls from 3 to
        // 1.
        plan.skipRecipe("b.json", "$", "R", "recipe");
        assertEquals(1, plan.convertedFields);
        assertEquals(java.util.List.of(new PackConversionPlan.ChangedField("a.json", "$.x", "kept")), plan.changedFields);
        assertEquals(1, plan.skippedRecipes);
    }
}
