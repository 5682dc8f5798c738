package com.tacz.guns.client.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.tacz.guns.config.ConfigPersist;
import com.tacz.guns.config.common.OtherConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.Test;

class PackCompatibilityNoticeTest {
    @Test
    void dismissHidesTheNoticeAndSavesTheConfig() throws Exception {
        StartedGame game = new StartedGame();
        Path file = boundFile();
        // The config was bound when the mods loaded, maybe under another test's game folder since removed.
        Files.createDirectories(file.getParent());
        OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING.set(false);
        ConfigPersist.saveAll();
        try {
            List<String> lines = game.run("/tacz_pack_compat dismiss");
            assertTrue(lines.contains("[chat] message.tacz.pack_compatibility.hidden"), lines.toString());
            assertTrue(lines.stream().noneMatch(l -> l.startsWith("Unknown input")), lines.toString());
            assertTrue(OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING.get());
            assertTrue(Files.readString(file).contains("HideGunPackCompatibilityWarning = true"), Files.readString(file));
        } finally {
            OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING.set(false);
            ConfigPersist.saveAll();
        }
    }

    /** The file the common config was bound to when the mods loaded. */
    private static Path boundFile() throws ReflectiveOperationException {
        var spec = ForgeConfigSpec.ConfigValue.class.getDeclaredField("spec");
        spec.setAccessible(true);
        var child = ForgeConfigSpec.class.getDeclaredField("childConfig");
        child.setAccessible(true);
        return ((FileConfig) child.get(spec.get(OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING))).getNioPath();
    }
}
