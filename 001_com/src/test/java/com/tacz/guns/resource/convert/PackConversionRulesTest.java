/*
 * Checks how PackConversionRules.merge validates a rules JSON against its schema and lays it over
 * earlier rules. It also checks that defaults holds the bundled legacy tag mappings. The third
 * argument of merge labels the rules' source.
 */
package com.tacz.guns.resource.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class PackConversionRulesTest {
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void mergeRefusesRulesOutsideTheSchema() {
        // These are refused in turn: a missing schema_version, a string schema_version, a
        // target_minecraft field, a missing item_tags, a rule with both tag and item, and an empty
        // all_of.
        assertThrows(IllegalArgumentException.class, () -> PackConversionRules.merge(null, json("{\"item_tags\": {}}"), "t"));
        assertThrows(IllegalArgumentException.class, () -> PackConversionRules.merge(null,
                json("{\"schema_version\": \"1\", \"item_tags\": {}}"), "t"));
        assertThrows(IllegalArgumentException.class, () -> PackConversionRules.merge(null,
                json("{\"schema_version\": 1, \"target_minecraft\": \"1.21.1\", \"item_tags\": {}}"), "t"));
        assertThrows(IllegalArgumentException.class, () -> PackConversionRules.merge(null, json("{\"schema_version\": 1}"), "t"));
        assertThrows(IllegalArgumentException.class, () -> PackConversionRules.merge(null, json("""
                {"schema_version": 1, "item_tags": {"forge:ingots/iron": {"tag": "c:ingots/iron", "item": "minecraft:iron_ingot"}}}"""), "t"));
        assertThrows(IllegalArgumentException.class, () -> PackConversionRules.merge(null, json("""
                {"schema_version": 1, "item_tags": {"forge:ingots/iron": {"all_of": []}}}"""), "t"));
    }

    @Test
    void anOverrideReplacesTheWholeRuleOfARepeatedTag() {
        // The base maps iron ingots to a tag with a fallback item, and gems to a tag only.
        PackConversionRules base = PackConversionRules.merge(null, json("""
                {"schema_version": 1, "item_tags": {
                  "forge:ingots/iron": {"tag": "c:ingots/iron", "fallback_item": "minecraft:iron_ingot"},
                  "forge:gems": {"tag": "c:gems"}}}"""), "bundled");
        // A schema_version of 1.0 passes as the number 1, and a source_minecraft field is allowed.
        PackConversionRules merged = PackConversionRules.merge(base, json("""
                {"schema_version": 1.0, "source_minecraft": "1.20.1", "item_tags": {"forge:ingots/iron": {"item": "minecraft:iron_ingot"}}}"""), "override");
        // The override's rule replaces the base rule whole: the base's tag and fallback_item do
        // not carry over.
        assertEquals(new PackConversionRules.Rule(null, "minecraft:iron_ingot", java.util.List.of(), null), merged.get("forge:ingots/iron"));
        // A tag that the override does not name keeps its base rule.
        assertEquals("c:gems", merged.get("forge:gems").tag());
        // The merged rules take the label of the last merge.
        assertEquals("override", merged.source());
        // A tag with no rule gives null.
        assertNull(merged.get("forge:nuggets"));
    }

    @Test
    void theBundledRulesMapTheLegacyForgeTagsToTheCommonOnes() {
        assertEquals("c:gunpowders", PackConversionRules.defaults().get("forge:gunpowder").tag());
    }
}
