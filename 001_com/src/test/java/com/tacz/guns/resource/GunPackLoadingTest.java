/*
 * writePacks builds a tacz folder with several packs. The base pack has a Minecraft range and two
 * version overlays. A zipped pack adds to one of the base pack's tags. One pack depends on a
 * missing mod, and one legacy pack targets 1.20.1. The test starts the game over that folder and
 * checks which packs load, which overlay applies, how data and tags merge, what gets listed for
 * conversion and what goes into the network cache.
 */
package com.tacz.guns.resource;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.network.DataType;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilPushData;
import com.tacz.guns.util.AllowAttachmentTagMatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GunPackLoadingTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /** The pack folder the tests share: a gun, its ammo and a scope, plus packs that must stay out. */
    public static void writePacks(Path gameDir) throws IOException {
        Path base = gameDir.resolve("tacz/base_pack");
        // Of the two overlays, only new_mc falls in the running version's range; the assertions
        // show new_mc applying and old_mc not.
        write(base.resolve("gunpack.meta.json"), """
                {"namespace": "testpack", "dependencies": {"minecraft": "[26.1,27)"},
                 "overlays": {"entries": [{"directory": "old_mc", "minecraft": "[1.20,1.21)"},
                                          {"directory": "new_mc", "minecraft": "[26.1,)"}]}}""");
        Path data = base.resolve("data/testpack");
        write(data.resolve("index/guns/rifle.json"), """
                {"name": "gun.testpack.rifle", "display": "testpack:rifle_display", "data": "testpack:rifle", "type": "rifle", "sort": 3}""");
        // The rifle carries its own recoil push of 0.25 for the rail attachment, separate from the
        // scope's data, along with a built-in muzzle.
        write(data.resolve("data/guns/rifle.json"), """
                {"ammo": "testpack:round", "ammo_amount": 20, "bolt": "open_bolt",
                 "exclusive_attachments": {"testpack:rail": {"recoil_push": {"ground_strength": 0.25}}},
                 "builtin_attachments": {"muzzle": {"attachments": ["testpack:brake"], "default": "testpack:can"}}}""");
        write(data.resolve("index/ammo/round.json"), """
                {"name": "ammo.testpack.round", "display": "testpack:round_display", "stack_size": 30}""");
        write(data.resolve("index/attachments/scope.json"), """
                {"name": "attachment.testpack.scope", "display": "testpack:scope_display", "data": "testpack:scope", "type": "scope"}""");
        write(data.resolve("data/attachments/scope.json"), """
                {"recoil_push": {"ground_strength": 1.5, "air_strength": 0.5}}""");
        write(data.resolve("tacz_tags/attachments/optics.json"), "[\"testpack:scope\"]");
        // The allow list mixes a tag reference, marked with "#", and a direct id.
        write(data.resolve("tacz_tags/allow_attachments/rifle.json"), "[\"#testpack:optics\", \"testpack:laser\"]");
        // The adapter's allowed list also takes the optics tag, so ids that the zip pack adds to
        // that tag count as allowed.
        write(data.resolve("index/slot_adapters/rail.json"), """
                {"name": "adapter.testpack.rail", "display": "testpack:rail_display", "data": "testpack:rail",
                 "slot": "scope", "allowed_attachments": ["#testpack:optics", "testpack:laser"]}""");
        write(data.resolve("data/slot_adapters/rail.json"), "{}");
        // The variant targets by tag rather than by id, so it applies to anything in optics.
        write(data.resolve("index/attachment_variants/tan.json"), """
                {"name": "variant.testpack.tan", "display": "testpack:tan_display", "data": "testpack:tan", "target_tags": ["testpack:optics"]}""");
        write(data.resolve("data/attachment_variants/tan.json"), "{}");
        // Only on Minecraft 1.20: must not load here.
        write(base.resolve("old_mc/data/testpack/index/attachments/old_scope.json"), """
                {"name": "old", "display": "testpack:scope_display", "data": "testpack:scope", "type": "scope"}""");
        // On this version the overlay replaces the base's ammo stack size.
        write(base.resolve("new_mc/data/testpack/index/ammo/round.json"), """
                {"name": "ammo.testpack.round", "display": "testpack:round_display", "stack_size": 60}""");

        // A second pack, zipped, adds to the same tag.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("tacz/more_pack.zip")))) {
            // The zip's meta file is at the archive root. Its namespace is "more", yet it writes
            // into the testpack namespace's optics tag.
            zip.putNextEntry(new ZipEntry("gunpack.meta.json"));
            zip.write("{\"namespace\": \"more\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("data/testpack/tacz_tags/attachments/optics.json"));
            zip.write("[\"testpack:scope\", \"more:red_dot\"]".getBytes(StandardCharsets.UTF_8));
        }

        Path needsMod = gameDir.resolve("tacz/needs_mod");
        // This pack depends on a mod that is not present, so its shell never loads.
        write(needsMod.resolve("gunpack.meta.json"), "{\"namespace\": \"needs\", \"dependencies\": {\"some_missing_mod\": \"*\"}}");
        write(needsMod.resolve("data/needs/index/ammo/shell.json"), "{\"name\": \"shell\", \"display\": \"needs:shell\", \"stack_size\": 5}");

        Path legacy = gameDir.resolve("tacz/legacy");
        // This pack pins Minecraft 1.20.1, so it does not load and is listed as needing conversion
        // instead.
        write(legacy.resolve("gunpack.meta.json"), "{\"namespace\": \"old\", \"dependencies\": {\"minecraft\": \"1.20.1\"}}");
        write(legacy.resolve("data/old/index/ammo/shell.json"), "{\"name\": \"shell\", \"display\": \"old:shell\", \"stack_size\": 5}");
    }

    static Identifier id(String text) {
        return Identifier.parse(text);
    }

    @Test
    void gamePacksAreLoadedAndIndexedOnServerStart() throws IOException {
        writePacks(gameDir);
        // This is set after the packs are written and before the game starts, which is when they
        // are read.
        FabricLoader.getInstance().setGameDir(gameDir);
        new StartedGame();

        var rifle = TimelessAPI.getCommonGunIndex(id("testpack:rifle")).orElseThrow();
        assertEquals("rifle", rifle.getType());
        assertEquals(3, rifle.getSort());
        assertEquals(id("testpack:round"), rifle.getGunData().getAmmoId());
        // The stack size is 60 from the new_mc overlay, not the base file's 30.
        assertEquals(60, TimelessAPI.getCommonAmmoIndex(id("testpack:round")).orElseThrow().getStackSize());
        CommonAttachmentIndex scope = TimelessAPI.getCommonAttachmentIndex(id("testpack:scope")).orElseThrow();
        GunRecoilPushData push = (GunRecoilPushData) scope.getData().getModifier().get("recoil_push").getValue();
        assertEquals(1.5, push.getGroundStrength());
        GunRecoilPushData exclusive = (GunRecoilPushData) rifle.getGunData().getExclusiveAttachments()
                .get(id("testpack:rail")).getModifier().get("recoil_push").getValue();
        assertEquals(0.25, exclusive.getGroundStrength());
        // The two packs' optics entries are merged into one set, so testpack:scope, listed in
        // both, appears once.
        assertEquals(Set.of("testpack:scope", "more:red_dot"), CommonAssetsManager.get().getAttachmentTags(id("testpack:optics")));
        // red_dot is allowed only through the tag entry the zip pack added. grip is in neither
        // pack.
        assertTrue(AllowAttachmentTagMatcher.match(id("testpack:rifle"), id("more:red_dot")));
        assertFalse(AllowAttachmentTagMatcher.match(id("testpack:rifle"), id("testpack:grip")));
        var rail = TimelessAPI.getCommonSlotAdapterIndex(id("testpack:rail")).orElseThrow();
        assertEquals(AttachmentType.SCOPE, rail.getSlot());
        // The rail accepts both through the tag and through the direct id.
        assertTrue(rail.allowsAttachment(id("more:red_dot")) && rail.allowsAttachment(id("testpack:laser")));
        assertFalse(rail.allowsAttachment(id("testpack:grip")));
        assertTrue(TimelessAPI.getCommonAttachmentVariantIndex(id("testpack:tan")).orElseThrow().appliesTo(id("testpack:scope")));

        assertTrue(TimelessAPI.getCommonAttachmentIndex(id("testpack:old_scope")).isEmpty());
        assertTrue(TimelessAPI.getCommonAmmoIndex(id("needs:shell")).isEmpty());
        assertTrue(TimelessAPI.getCommonAmmoIndex(id("old:shell")).isEmpty());
        // The list holds the folder name "legacy", not the pack's namespace "old", and it does not
        // include needs_mod.
        assertEquals(List.of("legacy"), GunPackLoader.INSTANCE.getPacksNeedingConversion(PackType.SERVER_DATA));
        assertFalse(CommonAssetsManager.get().getNetworkCache().get(DataType.GUN_INDEX).isEmpty());
        // The block index has an entry that is an empty map, not a missing key, even though no
        // pack defines blocks.
        assertEquals(Map.of(), CommonAssetsManager.get().getNetworkCache().get(DataType.BLOCK_INDEX));
    }
}
