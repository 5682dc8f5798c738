/*
 * Tests the gun item renderer using the test pack's rifle and a launcher whose display reuses the
 * rifle model with extra fields chosen per test. start writes that display, a LOD bedrock model
 * and optional geo meshes, reloads the client assets and gives the launcher. The tests then read
 * render types from the geometry the held or dropped gun submits. Dropped guns are drawn through
 * the item model resolver as the level draws drops, and the poly-mesh test continues through the
 * feature render dispatcher and its mixin's flush to the recorded GPU pass.
 */
package com.tacz.guns.client.renderer.item;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.tacz.compat.meshloader.render.PolyMeshGpuRenderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.functional.BeamRenderer;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.renderer.feature.GunModelFeatureRenderer;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.entity.EntityKineticBulletTest;
import com.tacz.guns.mixin.client.FeatureRenderDispatcherMixin;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemDisplayContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** How a gun is drawn by its registered renderer: the legacy flash, the impact marker, the external and LOD rigs, poly meshes. */
class GunItemRendererWrapperTest {
    /**
     * A JSON fragment beginning with a comma, so it can be appended straight after the texture
     * field of the launcher display; it names the LOD model and texture that start writes.
     */
    private static final String LOD = """
            , "lod": {"model": "gtest:rifle_lod", "texture": "gtest:textures/rifle_lod.png"}""";

    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /** The test pack's rifle, its launcher drawn with the rifle's model and the display's extra fields, and a LOD model. */
    private StartedGame start(String launcherDisplay, String... geo) throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        Path assets = gameDir.resolve("tacz/gun_pack/assets/gtest");
        // The extra fields are concatenated just before the closing brace, so each caller's
        // fragment must begin with a comma or be empty.
        write(assets.resolve("display/guns/launcher_display.json"),
                "{\"model\": \"gtest:rifle\", \"texture\": \"gtest:textures/rifle.png\"" + launcherDisplay + "}");
        write(assets.resolve("bedrock_models/rifle_lod.json"), """
                {"format_version": "1.10.0", "geometry.rifle_lod": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0], "cubes": [{"origin": [-1, 0, -8], "size": [2, 2, 8], "uv": [0, 0]}]}]}}""");
        // Every mesh is written to the same geo path, so with several arguments only the last one
        // remains.
        for (String mesh : geo) {
            write(assets.resolve("geo/rifle_lod.json"), mesh);
        }
        // Reloading after the files are written is what lets the client see the new display, LOD
        // model and mesh.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        game.run(EntityKineticBulletTest.gun("launcher", 5, true));
        return game;
    }

    private static List<RenderType> types(SubmitNodeStorage storage) {
        return storage.allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance)
                .map(node -> ((SubmitNodeStorage.CustomGeometrySubmit) node).renderType()).toList();
    }

    /** The held gun dropped far down the player's view, drawn through its item model as the level draws drops; asked until its rig is baked. */
    private static SubmitNodeStorage drawDroppedFar(java.util.function.Predicate<SubmitNodeStorage> baked) throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        // The drop sits at z 40.5, far down the player's view and beyond the distance at which the
        // LOD test expects the full model.
        ItemEntity drop = new ItemEntity(mc.level, 0.5, 64, 40.5, mc.player.getMainHandItem().copy());
        // Each try resolves and submits a fresh state. The loop returns as soon as the predicate
        // holds, or after 201 tries with 200 sleeps of 10 ms (about 2 seconds), handing back the
        // last storage so the caller's assertion shows what was drawn.
        for (int tries = 0; ; tries++) {
            ItemStackRenderState state = new ItemStackRenderState();
            mc.getItemModelResolver().updateForTopItem(state, drop.getItem(), ItemDisplayContext.GROUND, mc.level, drop, 0);
            SubmitNodeStorage storage = new SubmitNodeStorage();
            state.submit(new PoseStack(), storage, 0, OverlayTexture.NO_OVERLAY, 0);
            if (baked.test(storage) || tries == 200) return storage;
            // The rigs bake on the client asset loader's threads.
            Thread.sleep(10);
        }
    }

    @Test
    void aDefaultFlashTextureIsDrawnRightAfterTheLocalPlayersShot() throws Exception {
        start(", \"muzzle_flash\": {\"texture\": \"gtest:textures/flash.png\"}");
        RenderType flash = RenderTypes.entityTranslucent(Identifier.parse("gtest:textures/flash.png"));
        // Before any shot the flash texture's translucent type must be absent, so its later
        // presence can only come from the shot.
        assertTrue(!types(NativeMuzzleEffectsTest.drawHeldGun(0)).contains(flash));
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).shoot();
        assertTrue(types(NativeMuzzleEffectsTest.drawHeldGun(0)).contains(flash));
    }

    @Test
    void aimingARangefinderGunAtAnEntityReachesTheImpactMarkersProjection() throws Exception {
        // The display turns on impact prediction for the rangefinder; the model rewritten below
        // carries the bone the marker is placed at.
        StartedGame game = start(", \"text_show\": {\"range\": {\"rangefinder\": {\"show_impact_prediction\": true}}}");
        // The marker's node, beside the model's other nodes.
        write(gameDir.resolve("tacz/gun_pack/assets/gtest/bedrock_models/rifle.json"), """
                {"format_version": "1.10.0", "geometry.rifle": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0]}, {"name": "rangefinder_impact_prediction_pos", "parent": "root", "pivot": [0, 3, 0]}]}}""");
        // The second reload picks up the rewritten rifle model that the launcher display points
        // at.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        Minecraft mc = Minecraft.getInstance();
        Zombie zombie = new Zombie(mc.level);
        zombie.setPos(0.5, 64, 6.5);
        // The zombie is added straight into the client level's entity list at (0.5, 64, 6.5),
        // ahead of the player, so the aimed view meets it.
        mc.level.getAllEntities().add(zombie);
        // Aimed at the zombie in first person, the frames go on, and the viewmodel's marker is placed
        // through the game renderer's HUD projection, which its mixin accessor reads.
        IClientPlayerGunOperator.fromLocalPlayer(mc.player).aim(true);
        // Twenty ticks give the frames time to aim in and place the marker before the held gun is
        // drawn.
        game.run("tick 20");
        // The marker shows up as geometry under the emissive scope body type with the laser beam
        // texture.
        assertTrue(types(NativeMuzzleEffectsTest.drawHeldGun(0)).contains(ScopeBodyRenderTypes.emissive(BeamRenderer.LASER_BEAM_TEXTURE)));
    }

    @Test
    void aDroppedGunBeyondTheSpriteDistanceIsDrawnWithItsLodRigAndNoTexts() throws Exception {
        start(LOD + ", \"text_show\": {\"ammo_display\": {\"text\": \"{ammo_count}\"}}");
        RenderType lod = RenderTypes.entityCutout(Identifier.parse("gtest:textures/rifle_lod.png"));
        // Waits until the LOD type appears, since the rig bakes off-thread; exactly that one type
        // must then be drawn, with no text nodes, even though the display defines an ammo text.
        SubmitNodeStorage drawn = drawDroppedFar(storage -> types(storage).contains(lod));
        assertEquals(List.of(lod), types(drawn));
        assertTrue(drawn.allNodes().stream().noneMatch(SubmitNodeStorage.TextSubmit.class::isInstance));
        // The viewmodel keeps the full model and its texts.
        SubmitNodeStorage hand = NativeMuzzleEffectsTest.drawHeldGun(0);
        // The held gun, drawn the usual way, still uses the full rifle texture and still submits
        // text.
        assertTrue(types(hand).contains(RenderTypes.entityCutout(Identifier.parse("gtest:textures/rifle.png"))));
        assertTrue(hand.allNodes().stream().anyMatch(SubmitNodeStorage.TextSubmit.class::isInstance));
    }

    @Test
    void aLodWithAGeoMeshGoesThroughTheGunFeatureRendererToTheGpuFlush() throws Exception {
        // The geo mesh is a single quad of four positions under the root bone of the LOD model.
        start(LOD, """
                {"format_version": "1.12.0", "minecraft:geometry": [{"description": {"identifier": "geometry.rifle_lod"},
                 "bones": [{"name": "root", "poly_mesh": {"positions": [[0, 0, 0], [2, 0, 0], [2, 2, 0], [0, 2, 0]],
                  "normals": [[0, 0, 1]], "uvs": [[0, 0], [1, 0], [1, 1], [0, 1]],
                  "polys": [[[0, 0, 0], [1, 0, 1], [2, 0, 2], [3, 0, 3]]]}}]}]}""");
        // Here the bake counts as done once any custom feature node is submitted, because the mesh
        // goes through a feature renderer rather than as plain geometry.
        SubmitNodeStorage drawn = drawDroppedFar(storage -> !storage.customNodes().isEmpty());
        List<?> submits = drawn.customNodes().get(GunModelFeatureRenderer.TYPE);
        // One gun feature submit is expected for the single mesh.
        assertEquals(1, submits.size());
        // The frame's solid features hand it to the feature renderer; the flush its mixin adds after them draws the mesh.
        FeatureRenderDispatcher dispatcher = Minecraft.getInstance().gameRenderer.featureRenderDispatcher();
        // The prepared frame and the pass are closed by try-with-resources once the solid features
        // have been handed over.
        try (var frame = dispatcher.prepareFrame(drawn); RenderPass pass = new RenderPass("main", null, null)) {
            dispatcher.renderSolidFeatures(frame, pass);
        }
        // The flush method is reached by reflection with setAccessible and invoked on an empty
        // anonymous instance with a null callback info.
        Method flush = FeatureRenderDispatcherMixin.class.getDeclaredMethod("tacz$consumeMeshGpuWorldFlush", CallbackInfo.class);
        flush.setAccessible(true);
        flush.invoke(new FeatureRenderDispatcherMixin() { }, (CallbackInfo) null);
        // The mesh pass is taken as the last pass the device recorded, which is the one the flush
        // just added.
        RenderPass meshPass = RenderSystem.getDevice().passes().getLast();
        assertEquals("tacz_poly_mesh", meshPass.label());
        PolyMeshGpuRenderer.Draw draw = (PolyMeshGpuRenderer.Draw) meshPass.drawn().getFirst();
        // Six indices means the four-point quad was split into two triangles of three indices
        // each.
        assertEquals(6, draw.model().getMesh().indices().length);
        // Identity, not equality: the drawn model must be the very one the feature submit carried.
        assertTrue(draw.model() == ((GunModelFeatureRenderer.Submit) submits.getFirst()).model());
    }
}
