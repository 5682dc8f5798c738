/*
 * Builds a small scope pack in a temporary game directory, starts the game on it and checks scopes
 * fitted to the held rifle. Each test first fits a scope through fit, then either reads the
 * geometry the gun's registered item renderer submits (drawn) or aims, advances client ticks and
 * inspects what the frame produced: the render passes the device recorded (passesSince), the lens
 * the scope mask took this frame, or the projection's field of view (fov). The pack is written
 * before StartedGame is created, and the client assets are reloaded after it starts. reset undoes
 * aim, the experimental lens option and the game directory, since all three are global and would
 * outlive a test.
 */
package com.tacz.guns.client.render.scope;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.IlluminatedLights;
import com.tacz.guns.util.VariantHelper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;
import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scopes fitted on the held gun: drawn at the gun's scope_pos bone, their variants, lens mask, thermal view and zoom. */
public class ScopeAttachmentTest {
    /**
     * A fresh directory per test, so each test loads its own copy of the pack.
     */
    @TempDir
    Path gameDir;
    private StartedGame game;

    @BeforeEach
    void start() throws IOException {
        // The pack's meta file declares the namespace sc, which every id written below uses.
        Path pack = gameDir.resolve("tacz/scope_pack");
        write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"sc\"}");
        Path data = pack.resolve("data/sc");
        write(data.resolve("index/guns/rifle.json"), "{\"name\": \"gun.sc.rifle\", \"display\": \"sc:rifle\", \"data\": \"sc:rifle\", \"type\": \"rifle\"}");
        // The rifle's data allows the scope attachment type, and the tag file below lists the two
        // scope ids it accepts, x4 and heat.
        write(data.resolve("data/guns/rifle.json"), "{\"ammo\": \"sc:round\", \"allow_attachment_types\": [\"scope\"]}");
        write(data.resolve("tacz_tags/allow_attachments/rifle.json"), "[\"sc:x4\", \"sc:heat\"]");
        for (String scope : new String[]{"x4", "heat"}) {
            // Each scope gets an index entry of type scope and empty data, so the two scopes
            // differ only in their client displays.
            write(data.resolve("index/attachments/" + scope + ".json"), "{\"name\": \"attachment.sc." + scope + "\", \"display\": \"sc:" + scope
                    + "\", \"data\": \"sc:" + scope + "\", \"type\": \"scope\"}");
            write(data.resolve("data/attachments/" + scope + ".json"), "{}");
        }
        // The tan variant targets only x4; its display below brings its own model and texture,
        // which is how the variant test tells it apart.
        write(data.resolve("index/attachment_variants/tan.json"), "{\"name\": \"variant.sc.tan\", \"display\": \"sc:tan\", \"data\": \"sc:tan\", \"targets\": [\"sc:x4\"]}");
        write(data.resolve("data/attachment_variants/tan.json"), "{}");
        Path assets = pack.resolve("assets/sc");
        write(assets.resolve("display/guns/rifle.json"), "{\"model\": \"sc:rifle\", \"texture\": \"sc:textures/rifle.png\"}");
        // The rifle model's scope_pos bone has pivot (0, -1, -16) in pixels; the placement tests
        // expect fitted scopes to be positioned relative to it.
        write(assets.resolve("bedrock_models/rifle.json"), """
                {"format_version": "1.10.0", "geometry.rifle": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0], "cubes": [{"origin": [-1, 0, -8], "size": [2, 2, 8], "uv": [0, 0]}]},
                           {"name": "scope_pos", "parent": "root", "pivot": [0, -1, -16]}]}}""");
        // x4 pairs each view's field of view with a zoom: view 1 is 40 degrees at zoom 2 and view
        // 2 is 20 degrees at zoom 4, the two levels the zoom test steps through.
        write(assets.resolve("display/attachments/x4.json"), """
                {"model": "sc:x4", "texture": "sc:textures/x4.png", "scope": true, "views_fov": [40, 20], "views": [1, 2],
                 "zoom": [2, 4], "scope_lens": {}}""");
        // heat reuses the x4 model with its own texture and a lens whose vision mode is
        // THERMAL_WHITE_HOT, the mode the thermal test expects in the lens pass.
        write(assets.resolve("display/attachments/heat.json"), """
                {"model": "sc:x4", "texture": "sc:textures/heat.png", "scope": true, "scope_lens": {"vision_mode": "THERMAL_WHITE_HOT"}}""");
        // Besides its body box, the x4 model has separate scope_lens, etched_reticle and
        // illuminated_dot bones, which give the mask and illumination tests their parts.
        write(assets.resolve("bedrock_models/x4.json"), """
                {"format_version": "1.10.0", "geometry.x4": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0], "cubes": [{"origin": [-1, 0, -2], "size": [2, 2, 4], "uv": [0, 0]}]},
                           {"name": "scope_lens", "parent": "root", "pivot": [0, 1, 2], "cubes": [{"origin": [-1, 0, 2], "size": [2, 2, 0], "uv": [0, 0]}]},
                           {"name": "etched_reticle", "parent": "root", "pivot": [0, 1, 0], "cubes": [{"origin": [-1, 0.9, 0], "size": [2, 0.2, 0], "uv": [0, 0]}]},
                           {"name": "illuminated_dot", "parent": "root", "pivot": [0, 1, 0], "cubes": [{"origin": [-0.1, 0.9, 0.5], "size": [0.2, 0.2, 0], "uv": [0, 0]}]}]}}""");
        write(assets.resolve("display/attachment_variants/tan.json"), "{\"model\": \"sc:tan\", \"texture\": \"sc:textures/tan.png\"}");
        write(assets.resolve("bedrock_models/tan.json"), """
                {"format_version": "1.10.0", "geometry.tan": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0], "cubes": [{"origin": [-2, 0, -3], "size": [4, 3, 6], "uv": [0, 0]}]}]}}""");
        // Set before the game starts so that the pack written above lies under the directory the
        // game reads.
        FabricLoader.getInstance().setGameDir(gameDir);
        game = new StartedGame();
        // What the client's resource reload runs: the displays load and the client indexes are built.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        // Gives the client player a rifle of id sc:rifle; fit and drawn then work on whatever is
        // in the main hand.
        game.run("give tacz:modern_kinetic_gun[custom_data={GunId:\"sc:rifle\"}]");
    }

    @AfterEach
    void reset() {
        // Aim state, the experimental lens option and the game directory are shared by every test
        // in the run; resetting them keeps one test's setup out of the next.
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).aim(false);
        RenderConfig.EXPERIMENTAL_SCOPE_LENS.set(false);
        FabricLoader.getInstance().setGameDir(null);
    }

    /** Fits the scope, with a chosen variant or none, on the gun in the client player's hand. */
    private static void fit(String scopeId, String variant) {
        // The gun stack is the one getMainHandItem returns, so the installed scope shows on the
        // next draw of the held item; with a null variant none is set and the scope keeps its own
        // model.
        ItemStack gun = Minecraft.getInstance().player.getMainHandItem();
        ItemStack scope = AttachmentItemBuilder.create().setId(Identifier.parse(scopeId)).build();
        if (variant != null) VariantHelper.setVariant(scope, Identifier.parse(variant));
        IGun.getIGunOrNull(gun).installAttachment(gun, scope);
    }

    /** The models the held gun's renderer submits in that context, as drawn (unposed), by texture. */
    private static Map<String, BufferBuilder> drawn(ItemDisplayContext context) {
        // Submits the held item once through its registered builtin renderer with an identity pose
        // stack, then keeps only the entity_cutout geometry nodes. Each node is keyed by which of
        // the three pack textures its render type is, found by identity against
        // RenderTypes.entityCutout, or "?" when none matches. toMap throws on a duplicate key, so
        // two nodes with the same texture fail the test.
        ItemStack held = Minecraft.getInstance().player.getMainHandItem();
        SubmitNodeStorage storage = new SubmitNodeStorage();
        BuiltinItemRendererRegistry.INSTANCE.get(held.getItem()).submit(held, context, new PoseStack(), storage, 0, OverlayTexture.NO_OVERLAY);
        return storage.allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance)
                .map(SubmitNodeStorage.CustomGeometrySubmit.class::cast)
                .filter(node -> node.renderType().name().equals("entity_cutout"))
                .collect(Collectors.toMap(node -> List.of("sc:textures/rifle.png", "sc:textures/x4.png", "sc:textures/tan.png").stream()
                        .filter(t -> node.renderType() == RenderTypes.entityCutout(Identifier.parse(t))).findFirst().orElse("?"), node -> {
                    // Each node is replayed into its own BufferBuilder with the pose it was
                    // submitted with, so its vertices can be read back and compared.
                    BufferBuilder buffer = new BufferBuilder();
                    node.renderer().render(node.pose(), buffer);
                    return buffer;
                }));
    }

    /**
     * Recovers the vertical field of view from the frame's projection: m11 is 1 / tan(fov / 2), so
     * fov = 2 atan(1 / m11); for example m11 = 1 / tan(10°) gives 20 degrees.
     */
    private static float fov() {
        Matrix4f projection = Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState.cameraRenderState.projectionMatrix;
        return (float) Math.toDegrees(2 * Math.atan(1 / projection.m11()));
    }

    /**
     * subList is a live view of the device's pass list, so the slice from index from is copied to
     * keep the result fixed while later passes are added.
     */
    private static List<RenderPass> passesSince(int from) {
        List<RenderPass> passes = RenderSystem.getDevice().passes();
        return List.copyOf(passes.subList(from, passes.size()));
    }

    @Test
    void aFittedScopeIsDrawnAtItsBoneAndAimedItMasksTheViewWithItsLens() {
        fit("sc:x4", null);
        // At rest in third person: the scope's box starts at the gun's scope_pos bone (0, -1, -16 px)
        // plus its own corner (1, 0, 2 px).
        BufferBuilder.Vertex corner = drawn(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND).get("sc:textures/x4.png").vertices().get(0);
        // Positions are in pixels divided by 16: the x4 box's first vertex (1, 0, 2) px added to
        // the bone (0, -1, -16) gives (1, -1, -14) / 16 blocks.
        assertEquals(new Vector3f(1, -1, -14).div(16), new Vector3f(corner.x, corner.y, corner.z));

        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).aim(true);
        // Recording the pass count before the tick lets passesSince look only at the passes that
        // tick produced.
        int from = RenderSystem.getDevice().passes().size();
        game.host.tick(1);
        // The frame's first-person gun drew its scope's lens outline into the mask, with the scope's lens.
        assertTrue(passesSince(from).stream().anyMatch(pass -> pass.label().equals("tacz_scope_mask")));
        // assertSame checks identity: the lens the mask recorded this frame must be the very
        // object the x4 display holds.
        assertSame(ClientAssetsManager.INSTANCE.getAttachmentDisplay(Identifier.parse("sc:x4")).getScopeLens(), ScopeMaskRenderer.lensThisFrame);
    }

    @Test
    void anAimedScopesIlluminatedPartsAreDrawnFullBright() {
        // After two aimed ticks the held gun is drawn through the shared helper, and the first
        // tacz_illuminated_body node is replayed with an identity pose; orElseThrow fails the test
        // if no such node was submitted.
        fit("sc:x4", null);
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).aim(true);
        game.host.tick(2);
        // The illuminated material reads the body's texture through the render type's mixin accessors.
        BufferBuilder dot = new BufferBuilder();
        NativeMuzzleEffectsTest.drawHeldGun(0).allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance)
                .map(SubmitNodeStorage.CustomGeometrySubmit.class::cast).filter(node -> node.renderType().name().equals("tacz_illuminated_body"))
                .findFirst().orElseThrow().renderer().render(new PoseStack().last(), dot);
        // Only the first vertex's light is checked, against IlluminatedLights.FULL_BRIGHT.
        assertEquals(IlluminatedLights.FULL_BRIGHT, dot.vertices().getFirst().light);
    }

    @Test
    void aChosenVariantReplacesTheDrawnModel() {
        fit("sc:x4", "sc:tan");
        Map<String, BufferBuilder> drawn = drawn(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        // The variant's texture being present and the base scope's absent shows that the variant
        // model replaced the scope model rather than being drawn beside it.
        assertTrue(drawn.containsKey("sc:textures/tan.png"));
        assertFalse(drawn.containsKey("sc:textures/x4.png"));
        // The tan model's own box, at the scope bone.
        BufferBuilder.Vertex corner = drawn.get("sc:textures/tan.png").vertices().get(0);
        // The tan box's first vertex (2, 0, 3) px plus the bone (0, -1, -16) gives (2, -1, -13) /
        // 16; the x4 box would start at (1, -1, -14), so the position also shows which model was
        // drawn.
        assertEquals(new Vector3f(2, -1, -13).div(16), new Vector3f(corner.x, corner.y, corner.z));
    }

    @Test
    void aThermalScopeAimedAtAZombieRecordsItsHeatAndAppliesItsLensOverTheMask() {
        fit("sc:heat", null);
        // The experimental lens option is switched on for this test only; reset turns it off
        // again.
        RenderConfig.EXPERIMENTAL_SCOPE_LENS.set(true);
        // The entity summoned at (0.5, 64, 3.5) is the one the heat assertion later finds as a
        // zombie body.
        game.run("summon 0.5 64 3.5");
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).aim(true);
        int from = RenderSystem.getDevice().passes().size();
        // The first frame's mask carries the lens; the next frames arm the heat capture from the frame's start.
        game.host.tick(3);
        // The passes of all three frames are gathered together, so the heat and lens checks may
        // match passes from different frames.
        List<RenderPass> passes = passesSince(from);
        // The zombie's body, seen by the entity and model hooks, is drawn into the heat target.
        assertTrue(passes.stream().filter(pass -> pass.label().equals("tacz_scope_heat")).flatMap(pass -> pass.drawn().stream())
                .anyMatch(node -> node instanceof ModelFeatureRenderer.Submit<?> body && body.state() instanceof LivingEntityRenderState zombie
                        && zombie.entityType == Zombie.TYPE));
        // Then the lens pass shows the thermal mode over the mask's bounds, placed by the frame's projection.
        Matrix4f lens = passes.stream().filter(pass -> pass.label().equals("tacz_scope_lens"))
                .map(pass -> (Matrix4f) pass.drawn().getFirst()).reduce((first, last) -> last).orElseThrow();
        // Only the last lens pass is used, and its matrix is read as data: m23 carries the vision
        // mode's ordinal, and m32 and m33 must both lie strictly between 0 and 0.5.
        assertEquals(ScopeVisionMode.THERMAL_WHITE_HOT.ordinal(), lens.m23());
        assertTrue(lens.m32() > 0 && lens.m32() < 0.5F && lens.m33() > 0 && lens.m33() < 0.5F, lens.toString());
    }

    @Test
    void theZoomKeyStepsTheScopesZoomLevels() {
        fit("sc:x4", null);
        game.host.tick(1);
        // Before aiming, the projection gives 70 degrees, the unscoped view the zoomed levels
        // narrow from.
        assertEquals(70.0F, fov(), 1e-3F);
        // Aiming enters the first zoom level; each expected field of view is that view's degrees
        // divided by its zoom, 40 / 2 = 20 and then 20 / 4 = 5.
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).aim(true);
        game.host.tick(1);
        // Level 1: view 1 (40 degrees) at zoom 2.
        assertEquals(20.0F, fov(), 1e-3F);
        game.run("key key.tacz.zoom.desc");
        // Level 2: view 2 (20 degrees) at zoom 4.
        assertEquals(5.0F, fov(), 1e-3F);
    }
}
