/*
 * Runs the pack-compatibility dismiss command in a started game. It checks the chat reply and that
 * the command is not rejected, then checks that the hide flag is set both in memory and in the
 * common config file. The flag is saved as false before the run and again afterwards, so the file
 * check can only pass through the command.
 */
package com.tacz.guns.client.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.config.ConfigPersist;
import com.tacz.guns.config.common.OtherConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class PackCompatibilityNoticeTest {
    @Test
    void dismissHidesTheNoticeAndSavesTheConfig() throws Exception {
        // Reset before the start, since the other tests here point the loader at temporary folders
        // and reset it only after they end.
        FabricLoader.getInstance().setGameDir(null);
        StartedGame game = new StartedGame();
        // The common config file of the game folder the mods loaded in.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("tacz-common.toml");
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
}
