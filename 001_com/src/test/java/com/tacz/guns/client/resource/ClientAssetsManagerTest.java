/*
 * Writes a small gun pack into a temporary game directory, starts the game against it, and runs
 * the client asset manager's reload on the client's resource manager. The checks then read the
 * pack info and the attachment variant, slot adapter and attachment indexes that the reload built.
 * They cover a full scope display, fall-back values, and a model file shared by two displays. They
 * also cover a muzzle offset taken from a model node and displays that are refused.
 */
package com.tacz.guns.client.resource;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.client.resource.index.ClientSlotAdapterIndex;

import java.io.IOException;
import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A gun pack's client assets loaded on the client's resource reload, and the client indexes built from them. */
public class ClientAssetsManagerTest {
    /**
     * Temporary game directory, fresh for each test, that the pack is written under.
     */
    @TempDir
    Path gameDir;

    /**
     * Puts the loader's game directory back so that later tests do not read from this test's
     * deleted folder.
     */
    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /**
     * Looks up a variant index in the pack's look namespace. It is null when the variant was
     * refused or never built.
     */
    private static ClientAttachmentVariantIndex variant(String name) {
        return ClientIndexManager.getAttachmentVariantIndex(Identifier.parse("look:" + name));
    }

    @Test
    void packAssetsGiveTheVariantAndAdapterDisplaysAndBadOnesAreRefused() throws IOException {
        Path pack = gameDir.resolve("tacz/look_pack");
        write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"look\"}");
        // All five variants share the data file look:v, so only their display files differ.
        // no_display gets no display file at all.
        for (String variant : new String[]{"tan", "plain", "bad_fov", "bad_zoom", "no_display"}) {
            write(pack.resolve("data/look/index/attachment_variants/" + variant + ".json"), "{\"name\": \"variant.look." + variant
                    + "\", \"display\": \"look:" + variant + "\", \"data\": \"look:v\"}");
        }
        write(pack.resolve("data/look/data/attachment_variants/v.json"), "{}");
        write(pack.resolve("data/look/index/slot_adapters/rail.json"), """
                {"name": "adapter.look.rail", "display": "look:rail", "data": "look:rail", "slot": "scope"}""");
        write(pack.resolve("data/look/data/slot_adapters/rail.json"), "{}");
        write(pack.resolve("data/look/index/attachments/brake.json"), """
                {"name": "attachment.look.brake", "display": "look:brake", "data": "look:brake", "type": "muzzle"}""");
        write(pack.resolve("data/look/data/attachments/brake.json"), "{}");
        Path assets = pack.resolve("assets/look");
        // tan sets every scope field: two view groups with fovs 40 and 20, zoom from 2 to 4,
        // overlay mode, and a lens with a distortion of 0.5.
        write(assets.resolve("display/attachment_variants/tan.json"), """
                {"model": "look:sight", "texture": "look:textures/tan.png", "scope": true, "views_fov": [40, 20],
                 "views": [1, 2], "zoom": [2, 4], "variant_mode": "OVERLAY", "scope_lens": {"distortion": 0.5}}""");
        write(assets.resolve("display/attachment_variants/plain.json"), "{\"model\": \"look:missing\", \"fov\": 55}");
        // bad_fov carries a fov of 180 and bad_zoom a lone zoom of 0.5. Both are expected to be
        // refused at the end of the test.
        write(assets.resolve("display/attachment_variants/bad_fov.json"), "{\"model\": \"look:sight\", \"views_fov\": [40, 180]}");
        write(assets.resolve("display/attachment_variants/bad_zoom.json"), "{\"model\": \"look:sight\", \"zoom\": [0.5]}");
        write(assets.resolve("display/slot_adapters/rail.json"), "{\"model\": \"look:sight\", \"mount_offset\": [0, 1.5, -2]}");
        write(assets.resolve("display/attachments/brake.json"), "{\"model\": \"look:brake\", \"texture\": \"look:textures/brake.png\"}");
        // The brake model's muzzle_flash bone sits at z -6 under its root. sight.json, below,
        // gives a root and a lens bone with one cube, and both tan and the rail adapter use it.
        write(assets.resolve("bedrock_models/brake.json"), """
                {"format_version": "1.10.0", "geometry.brake": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0]}, {"name": "muzzle_flash", "parent": "root", "pivot": [0, 1, -6]}]}}""");
        write(assets.resolve("bedrock_models/sight.json"), """
                {"format_version": "1.10.0", "geometry.sight": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0]},
                           {"name": "lens", "parent": "root", "pivot": [0, 4, 0], "cubes": [{"origin": [-1, 3, -1], "size": [2, 2, 2], "uv": [0, 0]}]}]}}""");
        write(assets.resolve("gunpack_info.json"), "{\"name\": \"pack.look.name\", \"logo\": \"textures/logo.png\"}");
        // Set before the game is started so that the start sees the pack under tacz/.
        FabricLoader.getInstance().setGameDir(gameDir);
        new StartedGame();
        // Read before the reload so the check can show that this single reload raised the version
        // by exactly one.
        long version = ClientAssetsManager.INSTANCE.getPackInfoReloadVersion();
        // What the client's resource reload runs; it builds the client indexes from the synced data.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        assertEquals(version + 1, ClientAssetsManager.INSTANCE.getPackInfoReloadVersion());
        assertEquals("pack.look.name", ClientAssetsManager.INSTANCE.getPackInfo("look").getName());
        // The logo path in gunpack_info.json has no namespace. Asked for in look, it resolves to
        // look:textures/logo.png.
        assertEquals(Identifier.parse("look:textures/logo.png"), ClientAssetsManager.INSTANCE.getPackInfo("look").getLogo("look"));

        ClientAttachmentVariantIndex tan = variant("tan");
        assertArrayEquals(new float[]{40, 20}, tan.getViewsFov());
        assertArrayEquals(new int[]{1, 2}, tan.getViews());
        assertArrayEquals(new float[]{2, 4}, tan.getZoom());
        assertTrue(tan.isOverlayMode() && tan.isScope());
        // The 0.5 distortion written for tan comes back as 0.2 from the display the manager holds,
        // clamped as in the lens config test.
        assertEquals(0.2F, ClientAssetsManager.INSTANCE.getAttachmentVariantDisplay(Identifier.parse("look:tan")).getScopeLens().getDistortion());
        BedrockAttachmentModel model = tan.getAttachmentModel();
        assertNotNull(model);
        // The lens bone's parent is the very node object returned for root, so the parent link
        // named in the file was resolved into a tree.
        assertSame(model.getNode("root"), model.getNode("lens").getParent());
        assertEquals(Identifier.parse("look:textures/tan.png"), tan.getModelTexture());

        // Fall-backs: one view group of 1, the lone fov, no zoom, replace mode; a model file that
        // is missing gives no model.
        ClientAttachmentVariantIndex plain = variant("plain");
        assertArrayEquals(new float[]{55}, plain.getViewsFov());
        assertArrayEquals(new int[]{1}, plain.getViews());
        assertNull(plain.getZoom());
        assertTrue(plain.isReplaceMode());
        assertNull(plain.getAttachmentModel());

        // Adapters and attachments come from TimelessAPI as Optionals. orElseThrow fails the test
        // when the index was not built.
        ClientSlotAdapterIndex rail = TimelessAPI.getClientSlotAdapterIndex(Identifier.parse("look:rail")).orElseThrow();
        assertEquals(new Vector3f(0, 1.5F, -2), rail.getMountOffset());
        // Built from the same model file, each keeps its own display's settings: the variant is a scope, the adapter not.
        assertTrue(model.isScope());
        assertFalse(rail.getAdapterModel().isScope());
        assertEquals("adapter.look.rail", rail.getName().getString());

        // The muzzle brake's muzzle_flash node, 6 pixels forward, moves the gun's muzzle.
        ClientAttachmentIndex brake = TimelessAPI.getClientAttachmentIndex(Identifier.parse("look:brake")).orElseThrow();
        // Worked example: the muzzle_flash pivot of [0, 1, -6] gives an offset of 6.0.
        assertEquals(6.0F, brake.getMuzzleFlashOffset());
        assertEquals(Identifier.parse("look:textures/brake.png"), brake.getModelTexture());

        // Passing the name as the message shows which variant was built when it should have been
        // refused.
        for (String bad : new String[]{"bad_fov", "bad_zoom", "no_display"}) {
            assertNull(variant(bad), bad);
        }
    }
}
