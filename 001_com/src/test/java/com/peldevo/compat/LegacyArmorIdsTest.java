/*
 * Checks the old-id mapping on its own: only listed paths in the bertsarmor namespace are changed.
 * It also checks that a server armor config keyed by an old id applies its setting to the renamed
 * item. The config is written to a temporary game folder before the game starts.
 */
package com.peldevo.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvevik.bertsarmor.config.StandaloneArmorConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyArmorIdsTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        // Resets the folder so the temporary one does not stay set for later tests.
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void renamesOnlyTheOldBertsArmorIds() {
        assertEquals("bertsarmor:tap_hungaryww2_helmet", LegacyArmorIds.migrate("bertsarmor:tap_hungayww2_helmet"));
        // The same path in another namespace is left as it is.
        assertEquals("other:tap_hungayww2_helmet", LegacyArmorIds.migrate("other:tap_hungayww2_helmet"));
        // A current id passes through unchanged.
        assertEquals("bertsarmor:altyn_helmet", LegacyArmorIds.migrate("bertsarmor:altyn_helmet"));
    }

    @Test
    void anOldIdInTheServerArmorConfigAppliesToTheRenamedItem() throws IOException {
        Path config = gameDir.resolve("config").resolve(StandaloneArmorConfig.FILE_NAME);
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"items\": {\"bertsarmor:tap_hungayww2_helmet\": {\"durability_burn_multiplier\": 2.5}}}");
        // The folder is set before the game starts so the config is read from it.
        FabricLoader.getInstance().setGameDir(gameDir);
        new StartedGame();
        ItemStack helmet = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("bertsarmor:tap_hungaryww2_helmet")));
        assertEquals(2.5, StandaloneArmorConfig.getDurabilityBurnMultiplier(helmet));
    }
}
