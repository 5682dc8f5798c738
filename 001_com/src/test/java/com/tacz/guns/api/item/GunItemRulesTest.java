/*
 * Writes a small gun pack into a temporary game folder and then starts one game, whose data reload
 * loads it; every test shares that game and pack. Each test builds stacks by id and checks them
 * against the pack's rules: which ammo and ammo boxes fit a gun, which attachments a gun takes,
 * what the creative tabs list, and where a gun's rounds go when it drops its ammo. The pack's
 * rifle names rifle_ammo, lists the fire modes auto then semi, allows the scope type, and has the
 * iron sight built in. Only scope is in its allow tag. other_ammo is real ammo that no gun names.
 */
package com.tacz.guns.api.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.init.ModCreativeTabs;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.item.AmmoBoxItem;
import com.tacz.guns.resource.GunPackLoader;
import com.tacz.guns.util.ItemNbtUtils;

import host.StartedGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gun, ammo and attachment item rules over a small gun pack in the game folder, loaded by the
 * started game's data reload.
 */
class GunItemRulesTest {
    /**
     * Each id uses the itemrules namespace from gunpack.meta.json and a file name under index, so
     * it resolves to a pack entry.
     */
    private static final Identifier RIFLE = Identifier.parse("itemrules:rifle");
    private static final Identifier RIFLE_AMMO = Identifier.parse("itemrules:rifle_ammo");
    /**
     * A real ammo entry with the same stack size, so a mismatch is tested with ammo the pack does
     * know.
     */
    private static final Identifier OTHER_AMMO = Identifier.parse("itemrules:other_ammo");
    private static final Identifier SCOPE = Identifier.parse("itemrules:scope");
    /**
     * Indexed with builtin true and pointing at the scope's data, since only scope has a data
     * file.
     */
    private static final Identifier IRON_SIGHT = Identifier.parse("itemrules:iron_sight");
    /**
     * Static, so the one folder lives as long as the one game started in loadPack.
     */
    @TempDir
    static Path gameDir;
    private static StartedGame game;

    @BeforeAll
    static void loadPack() throws IOException {
        // The game folder is set first so that the pack folder at 56 and the game started at 75
        // both resolve into the temporary folder.
        FabricLoader.getInstance().setGameDir(gameDir);
        Path pack = GunPackLoader.INSTANCE.getFolder().resolve("itemrules_pack");
        // The gun's data file sets ammo, fire modes, slot types and built-in attachment. The
        // separate tacz_tags allow_attachments file lists the attachments the rifle may take; the
        // unknown gun later has no such file.
        Map<String, String> files = Map.ofEntries(
                Map.entry("gunpack.meta.json", "{\"namespace\": \"itemrules\"}"),
                Map.entry("data/itemrules/index/guns/rifle.json",
                        "{\"name\": \"Rifle\", \"display\": \"itemrules:rifle_display\", \"data\": \"itemrules:rifle\", \"type\": \"rifle\"}"),
                Map.entry("data/itemrules/data/guns/rifle.json", "{\"ammo\": \"itemrules:rifle_ammo\", \"fire_mode\": [\"auto\", \"semi\"],"
                        + " \"allow_attachment_types\": [\"scope\"], \"builtin_attachments\": {\"scope\": \"itemrules:iron_sight\"}}"),
                Map.entry("data/itemrules/tacz_tags/allow_attachments/rifle.json", "[\"itemrules:scope\"]"),
                Map.entry("data/itemrules/index/ammo/rifle_ammo.json", "{\"name\": \"Rifle ammo\", \"stack_size\": 60}"),
                Map.entry("data/itemrules/index/ammo/other_ammo.json", "{\"name\": \"Other ammo\", \"stack_size\": 60}"),
                Map.entry("data/itemrules/index/attachments/scope.json", "{\"name\": \"Scope\", \"data\": \"itemrules:scope\", \"type\": \"scope\"}"),
                Map.entry("data/itemrules/index/attachments/iron_sight.json",
                        "{\"name\": \"Iron sight\", \"data\": \"itemrules:scope\", \"type\": \"scope\", \"builtin\": true}"),
                Map.entry("data/itemrules/data/attachments/scope.json", "{}"));
        // Each file is independent, so the unspecified order of Map.ofEntries does not matter;
        // parent folders are created per file.
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path path = pack.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
        // Started only after every file exists, so the reload sees the whole pack.
        game = new StartedGame();
    }

    @AfterAll
    static void resetGameDir() {
        // Null hands the game folder back to the default for the other test classes in the same
        // JVM.
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void ammoAndAmmoBoxesMatchTheGunsWhosePackNamesTheirAmmo() {
        ItemStack rifle = GunItemBuilder.create().setId(RIFLE).build();
        ItemStack rifleAmmo = AmmoItemBuilder.create().setId(RIFLE_AMMO).build();
        assertTrue(ModItems.AMMO.isAmmoOfGun(rifle, rifleAmmo));
        assertFalse(ModItems.AMMO.isAmmoOfGun(rifle, AmmoItemBuilder.create().setId(OTHER_AMMO).build()));
        // Not a gun: nothing is its ammo.
        assertFalse(ModItems.AMMO.isAmmoOfGun(rifleAmmo, rifleAmmo));

        // A fresh box carries no ammo id, so it cannot match the rifle's ammo.
        ItemStack box = new ItemStack(ModItems.AMMO_BOX);
        assertFalse(ModItems.AMMO_BOX.isAmmoBoxOfGun(rifle, box), "an empty box feeds no gun");
        ModItems.AMMO_BOX.setAmmoId(box, RIFLE_AMMO);
        assertTrue(ModItems.AMMO_BOX.isAmmoBoxOfGun(rifle, box));
        ModItems.AMMO_BOX.setAmmoId(box, OTHER_AMMO);
        assertFalse(ModItems.AMMO_BOX.isAmmoBoxOfGun(rifle, box));
        // The box still names other_ammo here, so only the creative all-type flag makes the next
        // check pass.
        ItemNbtUtils.updateTag(box, tag -> tag.putBoolean(AmmoBoxItem.ALL_TYPE_CREATIVE_TAG, true));
        assertTrue(ModItems.AMMO_BOX.isAmmoBoxOfGun(rifle, box), "an all-type creative box feeds every gun");
    }

    @Test
    void gunTakesOnlyAllowedAttachmentsInItsSlotsAndShowsItsBuiltInOneMeanwhile() {
        ItemStack rifle = GunItemBuilder.create().setId(RIFLE).build();
        IGun gun = IGun.getIGunOrNull(rifle);
        // The pack lists auto before semi.
        assertEquals(FireMode.AUTO, gun.getFireMode(rifle), "a built gun takes the first fire mode its pack lists");
        assertTrue(gun.allowAttachmentType(rifle, AttachmentType.SCOPE));
        assertFalse(gun.allowAttachmentType(rifle, AttachmentType.MUZZLE));
        // The stack comes from builtin_attachments in the gun data and carries the iron sight's
        // id, although that entry shares the scope's data.
        assertEquals(IRON_SIGHT, ModItems.ATTACHMENT.getAttachmentId(gun.getBuiltinAttachment(rifle, AttachmentType.SCOPE)));

        // This id has no index entry and no allow tag, so the gun it builds refuses every
        // attachment.
        ItemStack other = GunItemBuilder.create().setId(Identifier.parse("itemrules:unknown")).build();
        ItemStack scope = AttachmentItemBuilder.create().setId(SCOPE).build();
        assertFalse(gun.allowAttachment(other, scope), "a gun without allow tags takes nothing");
        // Installing a refused attachment leaves the slot holding the empty attachment id rather
        // than throwing.
        gun.installAttachment(other, scope);
        assertEquals(DefaultAssets.EMPTY_ATTACHMENT_ID, gun.getAttachmentId(other, AttachmentType.SCOPE));

        // The rifle's allow tag lists the scope, so it is installed, and the stack read back has
        // the same item and components.
        gun.installAttachment(rifle, scope);
        assertTrue(ItemStack.isSameItemSameComponents(scope, gun.getAttachment(rifle, AttachmentType.SCOPE)));
        assertEquals(SCOPE, gun.getAttachmentId(rifle, AttachmentType.SCOPE));
    }

    @Test
    void creativeTabsListThePackItemsOfTheirType() {
        // Display items are only filled by buildContents, so each tab is built before it is read.
        ModCreativeTabs.GUN_RIFLE_TAB.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        assertEquals(List.of(RIFLE), ModCreativeTabs.GUN_RIFLE_TAB.getDisplayItems().stream()
                .map(stack -> ModItems.MODERN_KINETIC_GUN.getGunId(stack)).toList());
        ModCreativeTabs.AMMO_TAB.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        // The two ammo entries, rifle_ammo and other_ammo, give two display stacks.
        assertEquals(2, ModCreativeTabs.AMMO_TAB.getDisplayItems().size());
        // Looked up by its registry id; both scope-type attachments appear, with the iron sight
        // listed first.
        CreativeModeTab scopes = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("tacz", "attachment_scope"));
        scopes.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        assertEquals(List.of(IRON_SIGHT, SCOPE), scopes.getDisplayItems().stream()
                .map(stack -> ModItems.ATTACHMENT.getAttachmentId(stack)).toList());
    }

    @Test
    void droppingAllAmmoReturnsTheMagazineAsAmmoItemsOrDummyAmmoAndKeepsTheChamber() {
        ItemStack rifle = GunItemBuilder.create().setId(RIFLE).build();
        IGun gun = IGun.getIGunOrNull(rifle);
        // Five rounds in the magazine plus one in the chamber; dropAllAmmo empties only the
        // magazine.
        gun.setCurrentAmmoCount(rifle, 5);
        gun.setBulletInBarrel(rifle, true);
        var player = game.host.player();
        gun.dropAllAmmo(player, rifle);
        assertEquals(0, gun.getCurrentAmmoCount(rifle));
        assertTrue(gun.hasBulletInBarrel(rifle));
        ItemStack returned = AmmoItemBuilder.create().setId(RIFLE_AMMO).build();
        int count = 0;
        // The five rounds may land across several slots, so every slot holding the same item and
        // components as a rifle_ammo stack is summed.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (ItemStack.isSameItemSameComponents(stack, returned)) {
                count += stack.getCount();
            }
        }
        assertEquals(5, count);

        // A gun on dummy ammo takes the rounds back into its store, up to its maximum.
        ItemNbtUtils.updateTag(rifle, tag -> tag.putInt("MaxDummyAmmo", 12));
        // The store holds 10 and takes the 5 rounds, but only up to the maximum of 12. That moves
        // 2 rounds, and 5 − 2 = 3 stay in the magazine.
        gun.setDummyAmmoAmount(rifle, 10);
        gun.setCurrentAmmoCount(rifle, 5);
        gun.dropAllAmmo(player, rifle);
        assertEquals(12, gun.getDummyAmmoAmount(rifle));
        assertEquals(3, gun.getCurrentAmmoCount(rifle));
    }
}
