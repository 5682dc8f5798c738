package com.tacz.guns.client.render.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.client.render.FlashMaterials;

import host.StartedGame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SurfaceLightsTest {
    /** One world pass as the level renderer mixin wraps it: the block light a zombie beside the muzzle gets. */
    private static int frame(SubmitNodeStorage storage) {
        Minecraft mc = Minecraft.getInstance();
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = mc.gameRenderer.mainCamera().position();
        EntityRenderState zombie = new EntityRenderState();
        zombie.x = 1.5;
        zombie.y = 64;
        zombie.z = 1.5;
        zombie.boundingBoxHeight = 1.95F;
        zombie.lightCoords = 0;
        state.entityRenderStates.add(zombie);
        int[] lit = new int[1];
        WorldFlashFrame.submitWorld(state, () -> {
            lit[0] = zombie.lightCoords;
            mc.levelRenderer.submitFeatures(state, storage, false);
        });
        assertEquals(0, zombie.lightCoords);
        return LightCoordsUtil.block(lit[0]);
    }

    @Test
    void aShotLightsTheWallAheadAndNearbyEntitiesThenFades() throws InterruptedException {
        new StartedGame();
        Minecraft mc = Minecraft.getInstance();
        // A stone wall two blocks south of the player, who looks south.
        for (int x = -1; x <= 1; x++) for (int y = 64; y <= 66; y++) mc.level.setBlock(new BlockPos(x, y, 2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        long muzzles = SurfaceLights.diagnostics().muzzles();
        // What NativeMuzzleEffects does for a first-person shot with a full flash light.
        SurfaceLights.shot(mc.player, Identifier.parse("gtest:rifle"), Identifier.parse("gtest:rifle_display"), true, 0, 15);
        assertEquals(muzzles + 1, SurfaceLights.diagnostics().muzzles());

        SubmitNodeStorage storage = new SubmitNodeStorage();
        int first = frame(storage);
        assertTrue(first > 0, "block light " + first);
        // The spill onto the wall is submitted as surface geometry.
        assertTrue(storage.allNodes().stream().anyMatch(node -> node instanceof SubmitNodeStorage.CustomGeometrySubmit g
                && g.renderType() == FlashMaterials.surface()), storage.allNodes().toString());
        Thread.sleep(60);
        assertTrue(frame(new SubmitNodeStorage()) <= first);
        // 105 ms after the first build the pulse is gone.
        Thread.sleep(100);
        assertEquals(0, frame(new SubmitNodeStorage()));
        assertEquals(0, SurfaceLights.diagnostics().active());
    }
}
