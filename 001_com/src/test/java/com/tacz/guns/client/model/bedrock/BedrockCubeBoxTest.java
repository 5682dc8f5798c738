/*
 * Renders the held rifle's body node twice. The first render goes into a plain BufferBuilder,
 * which records vertices. The second comes after a folder declaring a sodium mod is put on the
 * loader's class loader, and goes into a buffer that is also Sodium's VertexBufferWriter. That
 * second render must push the same 24 vertices through the writer, field for field, and write none
 * the plain way.
 */
package com.tacz.guns.client.model.bedrock;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.StartedGame;
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

class BedrockCubeBoxTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetLoader() {
        // Both the class loader that finds the sodium mod and the game folder are reset so later
        // tests see neither.
        FabricLoader.getInstance().setClassLoader(null);
        FabricLoader.getInstance().setGameDir(null);
    }

    /** A buffer as Sodium makes the game's buffers: also a vertex writer, taking whole vertex runs from memory. */
    private static final class SodiumBuffer extends BufferBuilder implements VertexBufferWriter {
        final List<String> pushed = new ArrayList<>();

        @Override
        public void push(MemoryStack stack, long pointer, int count, VertexFormat format) {
            for (int i = 0; i < count; i++) {
                // Vertex i starts at the pointer plus i times the format's vertex size.
                long at = pointer + (long) i * format.getVertexSize();
                // Reads position at offsets 0, 4 and 8, texture coordinates at 16 and 20 and light
                // at 28, in the order the written list uses.
                pushed.add(MemoryUtil.memGetFloat(at) + " " + MemoryUtil.memGetFloat(at + 4) + " " + MemoryUtil.memGetFloat(at + 8) + " "
                        + MemoryUtil.memGetFloat(at + 16) + " " + MemoryUtil.memGetFloat(at + 20) + " " + MemoryUtil.memGetInt(at + 28));
            }
        }
    }

    @Test
    void withSodiumLoadedTheGunsCubesArePushedToSodiumsWriterAsTheyAreWrittenWithout() throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        game.run(EntityKineticBulletTest.gun("rifle", 30, true));
        // The first submitted node is the gun body's custom geometry.
        SubmitNodeStorage.CustomGeometrySubmit body = (SubmitNodeStorage.CustomGeometrySubmit) NativeMuzzleEffectsTest.drawHeldGun(0xF000F0)
                .allNodes().getFirst();
        BufferBuilder plain = new BufferBuilder();
        body.renderer().render(body.pose(), plain);
        List<String> written = plain.vertices().stream().map(v -> v.x + " " + v.y + " " + v.z + " " + v.u + " " + v.v + " " + v.light).toList();

        // Sodium among the loaded mods.
        write(gameDir.resolve("sodium/fabric.mod.json"), "{\"id\": \"sodium\", \"version\": \"0.8.0\"}");
        // The class loader sees the folder holding a fabric.mod.json with id sodium, which the
        // next line confirms counts as a loaded mod.
        FabricLoader.getInstance().setClassLoader(new URLClassLoader(new URL[]{gameDir.resolve("sodium").toUri().toURL()},
                Thread.currentThread().getContextClassLoader()));
        assertTrue(FabricLoader.getInstance().isModLoaded("sodium"));
        SodiumBuffer sodium = new SodiumBuffer();
        // Same node and pose as the plain render, so only the buffer type differs.
        body.renderer().render(body.pose(), sodium);
        assertEquals(24, written.size());
        assertEquals(written, sodium.pushed);
        assertEquals(0, sodium.vertices().size());
    }
}
