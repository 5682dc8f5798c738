/*
 * Writes a refit pack into a temporary game folder: an smg with muzzle and scope slots, three
 * attachments, a rail slot adapter and a tan variant. It then starts the game, puts a new smg in
 * the player's selected slot and listens for the refit criterion. Each test either clicks options
 * on a freshly opened refit screen, which sends the refit messages, or sends those messages
 * directly, then runs game ticks. Afterwards it reads the server's changes from the gun stack, the
 * inventory and the player's advancements.
 */
package com.tacz.guns.network.message;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.advancement.GunRefitTrigger;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.util.ItemNbtUtils;
import com.tacz.guns.util.SlotAdapterHelper;
import com.tacz.guns.util.VariantHelper;
import com.tacz.guns.util.VirtualOemAttachment;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import host.StartedGame;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refit screen's requests through the started mods: virtual built-in attachments, variants, slot adapters. */
public class RefitMessagesTest {
    /**
     * This advancement id and the criterion name "refit" are the key that isAwarded checks to tell
     * whether the refit trigger fired.
     */
    private static final Identifier REFIT = Identifier.parse("test:refit");
    @TempDir
    Path gameDir;
    /**
     * All four fields are set fresh in start() before each test.
     */
    private StartedGame game;
    private ServerPlayer player;
    /**
     * Every assertion reads the server-side changes from this stack.
     */
    private ItemStack gun;
    private IGun iGun;

    @BeforeEach
    void start() throws IOException {
        Path data = gameDir.resolve("tacz/refit_pack/data/refit");
        write(gameDir.resolve("tacz/refit_pack/gunpack.meta.json"), "{\"namespace\": \"refit\"}");
        write(data.resolve("index/guns/smg.json"), "{\"name\": \"smg\", \"display\": \"refit:smg\", \"data\": \"refit:smg\", \"type\": \"smg\"}");
        // The muzzle offers refit:brake as a built-in attachment, and the scope defaults to
        // refit:dot; a new gun gets that default fitted.
        write(data.resolve("data/guns/smg.json"), """
                {"ammo": "refit:round", "allow_attachment_types": ["muzzle", "scope"],
                 "builtin_attachments": {"muzzle": {"attachments": ["refit:brake"], "show_icon": true}, "scope": {"default": "refit:dot"}}}""");
        // Each pair is an id and its slot type. Each attachment gets an index file and an empty
        // data file.
        for (String[] attachment : new String[][]{{"brake", "muzzle"}, {"can", "muzzle"}, {"dot", "scope"}}) {
            write(data.resolve("index/attachments/" + attachment[0] + ".json"), "{\"name\": \"" + attachment[0]
                    + "\", \"display\": \"refit:a\", \"data\": \"refit:" + attachment[0] + "\", \"type\": \"" + attachment[1] + "\"}");
            write(data.resolve("data/attachments/" + attachment[0] + ".json"), "{}");
        }
        // The allow list names all three attachments directly and takes in the rail through the
        // rails tag, so the adapter is allowed on this gun.
        write(data.resolve("tacz_tags/allow_attachments/smg.json"), "[\"refit:brake\", \"refit:can\", \"refit:dot\", \"#refit:adapter/rails\"]");
        write(data.resolve("tacz_tags/attachments/adapter/rails.json"), "[\"refit:rail\"]");
        // The rail adapter goes in the scope slot and accepts only refit:dot.
        write(data.resolve("index/slot_adapters/rail.json"), """
                {"name": "rail", "display": "refit:a", "data": "refit:rail", "slot": "scope", "allowed_attachments": ["refit:dot"]}""");
        write(data.resolve("data/slot_adapters/rail.json"), "{}");
        // The tan variant targets only refit:dot, so a dot must be fitted before the variant can
        // be picked.
        write(data.resolve("index/attachment_variants/tan.json"), """
                {"name": "tan", "display": "refit:a", "data": "refit:tan", "targets": ["refit:dot"]}""");
        write(data.resolve("data/attachment_variants/tan.json"), "{}");
        // This is set after the files exist and before the game starts, which is when the pack is
        // loaded.
        FabricLoader.getInstance().setGameDir(gameDir);
        game = new StartedGame();
        player = game.host.player();
        gun = GunItemBuilder.create().setId(Identifier.parse("refit:smg")).build();
        iGun = IGun.getIGunOrNull(gun);
        // The gun goes in the selected slot because the refit messages address the gun by that
        // slot index.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), gun);
        // The listener is registered under REFIT and "refit", so the isAwarded checks report
        // whether GunRefitTrigger fired for this player.
        GunRefitTrigger.INSTANCE.addPlayerListener(player.getAdvancements(),
                new CriterionTrigger.Listener<>(new GunRefitTrigger.TriggerInstance(Optional.empty()), REFIT, "refit"));
    }

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /**
     * Builds a real, non-virtual attachment stack for the given id.
     */
    private ItemStack attachment(String id) {
        return AttachmentItemBuilder.create().setId(Identifier.parse(id)).build();
    }

    /** Opens the refit screen and clicks the option with this label. */
    private List<String> pick(String label) {
        // A new screen is opened on every call, so the options it offers match the gun's current
        // state. Labels take the form "MUZZLE refit:brake".
        Minecraft.getInstance().setScreen(new GunRefitScreen());
        return game.run("click " + label);
    }

    @Test
    void builtInAttachmentIsFittedAsVirtualAndTheRealOneGoesBack() {
        // A real can is fitted first so that choosing the built-in brake has something to give
        // back.
        iGun.installAttachment(gun, attachment("refit:can"));
        pick("MUZZLE refit:brake");

        ItemStack fitted = iGun.getAttachment(gun, AttachmentType.MUZZLE);
        assertEquals(Identifier.parse("refit:brake"), iGun.getAttachmentId(gun, AttachmentType.MUZZLE));
        assertTrue(VirtualOemAttachment.isMarked(fitted));
        // Every inventory slot is scanned for the can; the |= keeps the flag true once the can is
        // found.
        boolean returned = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            IAttachment att = IAttachment.getIAttachmentOrNull(stack);
            returned |= att != null && att.getAttachmentId(stack).equals(Identifier.parse("refit:can"));
        }
        assertTrue(returned);
        // Swapping the attachment counted as a refit, so the criterion fired.
        assertTrue(player.getAdvancements().isAwarded(REFIT, "refit"));
    }

    @Test
    void aNewGunComesWithItsDefaultBuiltInAttachmentFittedAsVirtual() {
        // Nothing was installed, so the fitted scope comes from the pack's "default" entry.
        ItemStack scope = iGun.getAttachment(gun, AttachmentType.SCOPE);
        assertEquals(Identifier.parse("refit:dot"), iGun.getAttachmentId(gun, AttachmentType.SCOPE));
        assertTrue(VirtualOemAttachment.isMarked(scope));
    }

    @Test
    void lockedGunsAndAttachmentsTheGunDoesNotOfferAreRefused() {
        // The can is in the allow list but not among the muzzle's built-in attachments, so the
        // server refuses to fit it as virtual.
        ClientPlayNetworking.send(new ClientMessageInstallVirtualAttachment(player.getInventory().getSelectedSlot(), AttachmentType.MUZZLE, Identifier.parse("refit:can")));
        game.run("tick");
        assertTrue(iGun.getAttachment(gun, AttachmentType.MUZZLE).isEmpty());

        // With the lock tag set, even the offered brake and the rail adapter are refused.
        ItemNbtUtils.updateTag(gun, tag -> tag.putBoolean("AttachmentLock", true));
        ClientPlayNetworking.send(new ClientMessageInstallVirtualAttachment(player.getInventory().getSelectedSlot(), AttachmentType.MUZZLE, Identifier.parse("refit:brake")));
        ClientPlayNetworking.send(new ClientMessageSetSlotAdapter(player.getInventory().getSelectedSlot(), AttachmentType.SCOPE, Identifier.parse("refit:rail")));
        game.run("tick");
        assertTrue(iGun.getAttachment(gun, AttachmentType.MUZZLE).isEmpty());
        assertEquals(null, SlotAdapterHelper.getSlotAdapter(gun, AttachmentType.SCOPE));
        // Nothing changed, so the criterion never fired.
        assertFalse(player.getAdvancements().isAwarded(REFIT, "refit"));
    }

    @Test
    void variantAndSlotAdapterAreSetThroughTheirMessages() {
        // A real dot is fitted because tan targets only refit:dot.
        iGun.installAttachment(gun, attachment("refit:dot"));
        pick("SCOPE variant refit:tan");
        assertEquals(Identifier.parse("refit:tan"), VariantHelper.getVariant(iGun.getAttachment(gun, AttachmentType.SCOPE)));
        pick("SCOPE adapter refit:rail");
        assertEquals(Identifier.parse("refit:rail"), SlotAdapterHelper.getSlotAdapter(gun, AttachmentType.SCOPE));
        // The screen was refreshed by the server's answer: it now offers to clear both.
        pick("SCOPE variant none");
        assertFalse(VariantHelper.hasVariant(iGun.getAttachment(gun, AttachmentType.SCOPE)));
    }

    @Test
    void refitCriterionFiresOnlyWhenTheGunChanged() {
        // An equal copy counts as no change, so the criterion stays unawarded.
        GunRefitTrigger.INSTANCE.trigger(player, gun, gun.copy());
        assertFalse(player.getAdvancements().isAwarded(REFIT, "refit"));
        ItemStack before = gun.copy();
        iGun.installAttachment(gun, attachment("refit:dot"));
        GunRefitTrigger.INSTANCE.trigger(player, before, gun);
        assertTrue(player.getAdvancements().isAwarded(REFIT, "refit"));
    }
}
