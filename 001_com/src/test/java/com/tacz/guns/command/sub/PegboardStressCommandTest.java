/*
 * Runs the debug pegboard command against a one-rifle gun pack and checks both a placed row and a
 * refusal. The first run places boards for five guns starting at 0 70 0. The second starts one
 * block east, so its row would reach the first row's boards, and it must place nothing.
 */
package com.tacz.guns.command.sub;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.init.ModBlocks;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PegboardStressCommandTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void placesOneBoardPerFourGunsAndLeavesABlockedRowAlone() throws IOException {
        Path pack = gameDir.resolve("tacz/boards");
        write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"boards\"}");
        write(pack.resolve("data/boards/index/guns/rifle.json"),
                "{\"name\": \"gun.boards.rifle\", \"display\": \"boards:rifle_display\", \"data\": \"boards:rifle\", \"type\": \"rifle\"}");
        write(pack.resolve("data/boards/data/guns/rifle.json"), "{\"ammo\": \"boards:round\", \"ammo_amount\": 30}");
        FabricLoader.getInstance().setGameDir(gameDir);
        StartedGame game = new StartedGame();
        ServerLevel level = game.host.server().overworld();

        // Five guns at four per board need two boards, which is the 2 in the success message. They
        // are placed at x 0 and x -1.
        List<String> placed = game.run("/tacz debug pegboard 5 same 0 70 0");
        assertTrue(placed.stream().anyMatch(l -> l.contains("commands.tacz.debug.pegboard.success [5, 2, 1, 0, 70, 0]")), placed.toString());
        // The player faces south, so the row runs west (to the player's right).
        assertEquals(ModBlocks.GUN_PEGBOARD, level.getBlockState(new BlockPos(0, 70, 0)).getBlock());
        assertEquals(ModBlocks.GUN_PEGBOARD, level.getBlockState(new BlockPos(-1, 70, 0)).getBlock());

        // Eight guns need two boards, at x 1 and x 0. x 0 already holds a board, so the command
        // reports that spot as blocked.
        List<String> blocked = game.run("/tacz debug pegboard 8 different 1 70 0");
        assertTrue(blocked.stream().anyMatch(l -> l.contains("commands.tacz.debug.pegboard.blocked [0, 70, 0]")), blocked.toString());
        // x 1 stays air, so a blocked row places none of its boards, not even the ones before the
        // blocked spot.
        assertTrue(level.getBlockState(new BlockPos(1, 70, 0)).isAir());
    }
}
