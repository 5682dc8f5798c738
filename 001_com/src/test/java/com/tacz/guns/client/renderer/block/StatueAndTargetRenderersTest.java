/*
 * Places a statue and a target through game commands as a player would, then draws each block's
 * client-side entity with the renderer registered for its type and compares the render types of
 * the submitted geometry. The draw helper builds a fresh renderer from the registry, extracts its
 * state from the block entity at the main camera's position and submits it into an empty storage,
 * returning the geometry's render types in submit order.
 */
package com.tacz.guns.client.renderer.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.StatueBlockEntity;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.client.resource.InternalAssetLoader;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.entity.EntityKineticBulletTest;
import com.tacz.guns.init.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The statue and the target, placed and used as a player does, drawn by their registered renderers. */
class StatueAndTargetRenderersTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        // The loader instance is shared across tests, so a game directory set by a test is cleared
        // after it.
        FabricLoader.getInstance().setGameDir(null);
    }

    /** The client's copy of the block entity drawn by its type's registered renderer, as the level renderer draws it. */
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> List<RenderType> draw(BlockEntityType<?> type, BlockPos pos) {
        T blockEntity = (T) Minecraft.getInstance().level.getBlockEntity(pos);
        // The registry's provider is cast to the caller's type parameters unchecked, so the block
        // entity and state types must match what the renderer was registered for, or a
        // ClassCastException follows where they are used.
        BlockEntityRenderer<T, S> renderer = ((BlockEntityRendererProvider<T, S>) BlockEntityRendererRegistry.get(type))
                .create(new BlockEntityRendererProvider.Context());
        S state = renderer.createRenderState();
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        // Extracts with partial tick 0 from the main camera's position before submitting, the same
        // two steps the level renderer takes.
        renderer.extractRenderState(blockEntity, state, 0, camera, null);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), storage, Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState.cameraRenderState);
        return storage.allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance)
                .map(node -> ((SubmitNodeStorage.CustomGeometrySubmit) node).renderType()).toList();
    }

    @Test
    void aStatueHoldsUpTheGunUsedOnItAboveItsModelAndIsDrawnWhileTheBlockAboveIsInRange() throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        // The first use places the statue at 0 64 3, the gun command puts a rifle in hand, and the
        // second use gives that gun to the statue; the command output must mention the rifle.
        List<String> shown = game.run("give tacz:statue", "use 0 64 3", EntityKineticBulletTest.gun("rifle", 30, true), "use 0 64 3");
        assertTrue(String.join("\n", shown).contains("gtest:rifle"), String.join("\n", shown));
        BlockPos pos = new BlockPos(0, 64, 3);
        StatueBlockEntity statue = (StatueBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
        // The statue's stored item is checked by its gun id, read through IGun from the stack
        // itself.
        assertEquals(Identifier.parse("gtest:rifle"), ((IGun) statue.getGunItem().getItem()).getGunId(statue.getGunItem()));
        // The statue's model with its texture, then the gun it holds, drawn by the gun's renderer.
        assertEquals(List.of(RenderTypes.entityCutout(InternalAssetLoader.STATUE_TEXTURE_LOCATION),
                RenderTypes.entityCutout(Identifier.parse("gtest:textures/rifle.png"))), draw(ModBlocks.STATUE_BE, pos));

        // The distance is measured from the block above the statue.
        int range = RenderConfig.TARGET_RENDER_DISTANCE.get();
        var renderer = new StatueRenderer(new BlockEntityRendererProvider.Context());
        // The cameras stand straight above the centre of the block above the statue, 0.25 inside
        // and 0.25 beyond the configured range; with a range of 64 they would be 63.75 and 64.25
        // blocks away, so the cut-off lies between them.
        assertTrue(renderer.shouldRender(statue, Vec3.atCenterOf(pos.above()).add(0, range - 0.25, 0)));
        assertFalse(renderer.shouldRender(statue, Vec3.atCenterOf(pos.above()).add(0, range + 0.25, 0)));
    }

    @Test
    void aPlacedTargetRemembersWhoPlacedItAndWearsTheFaceOfTheirSkin() {
        StartedGame game = new StartedGame();
        // The output of the commands is expected to contain the owner field holding the player's
        // name.
        String placed = String.join("\n", game.run("give tacz:target", "use 0 64 3", "use 0 64 3"));
        assertTrue(placed.contains("Owner:\"Player\""), placed);
        TargetBlockEntity target = (TargetBlockEntity) Minecraft.getInstance().level.getBlockEntity(new BlockPos(0, 64, 3));
        assertEquals("Player", target.getOwner());
        // The expected texture is the body skin the skin cache resolves for an unresolved profile
        // named Player, so the test holds for whichever skin that lookup returns.
        Identifier skin = Minecraft.getInstance().playerSkinRenderCache().createLookup(ResolvableProfile.createUnresolved("Player")).get()
                .playerSkin().body().texturePath();
        // Exactly one geometry node is expected, textured with that skin.
        assertEquals(List.of(RenderTypes.entityCutout(skin)), draw(ModBlocks.TARGET_BE, new BlockPos(0, 64, 3)));
    }
}
