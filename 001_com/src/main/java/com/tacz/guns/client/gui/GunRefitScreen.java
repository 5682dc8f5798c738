package com.tacz.guns.client.gui;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.gui.preview.GunPreviewRenderer;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.client.resource.index.RefitOptionModel;
import com.tacz.guns.network.message.ClientMessageInstallVirtualAttachment;
import com.tacz.guns.network.message.ClientMessageSetAttachmentVariant;
import com.tacz.guns.network.message.ClientMessageSetSlotAdapter;
import com.tacz.guns.util.SlotAdapterHelper;
import com.tacz.guns.util.VariantHelper;
import com.tacz.guns.util.VirtualOemAttachment;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Refit options of the held gun, one button each: the built-in attachments it may fit as virtual
 * ones, the variants of each fitted attachment and the slot adapters of each slot. A button sends
 * its request; the server answers a change with ServerMessageRefreshRefitScreen, which rebuilds
 * the options. An option is named by its client index (an id without one). The gun is shown beside
 * them through the gun preview.
 */
public class GunRefitScreen extends Screen {
    private int rows;

    public GunRefitScreen() {
        super(Component.translatable("gui.tacz.refit"));
    }

    public void refresh() {
        rebuildWidgets();
    }

    /** The game runs on behind the refit view, so the gun clock moves the view in. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        rows = 0;
        ItemStack gun = minecraft.player.getMainHandItem();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || iGun.hasAttachmentLock(gun)) {
            return;
        }
        int slot = minecraft.player.getInventory().getSelectedSlot();
        Identifier gunId = iGun.getGunId(gun);
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE || !iGun.allowAttachmentType(gun, type)) {
                continue;
            }
            TimelessAPI.getCommonGunIndex(gunId).map(index -> index.getGunData().getBuiltInAttachmentOptions().get(type))
                    .ifPresent(builtIn -> builtIn.getAttachments().stream()
                            .filter(id -> VirtualOemAttachment.shouldShowIcon(gunId, id, type))
                            .forEach(id -> option(type + " ", TimelessAPI.getClientAttachmentIndex(id).orElse(null), id,
                                    new ClientMessageInstallVirtualAttachment(slot, type, id))));
            Identifier attachmentId = iGun.getAttachmentId(gun, type);
            ItemStack attachment = iGun.getAttachment(gun, type);
            TimelessAPI.getAllCommonAttachmentVariantIndex().stream().filter(e -> e.getValue().appliesTo(attachmentId))
                    .forEach(e -> option(type + " variant ", ClientIndexManager.getAttachmentVariantIndex(e.getKey()), e.getKey(),
                            new ClientMessageSetAttachmentVariant(slot, type, e.getKey())));
            if (VariantHelper.hasVariant(attachment)) {
                option(Component.literal(type + " variant none"), new ClientMessageSetAttachmentVariant(slot, type, null));
            }
            SlotAdapterHelper.getAvailableSlotAdapters(gun, type)
                    .forEach(e -> option(type + " adapter ", ClientIndexManager.getSlotAdapterIndex(e.getKey()), e.getKey(),
                            new ClientMessageSetSlotAdapter(slot, type, e.getKey())));
            if (SlotAdapterHelper.getSlotAdapter(gun, type) != null) {
                option(Component.literal(type + " adapter none"), new ClientMessageSetSlotAdapter(slot, type, null));
            }
        }
    }

    /** The held gun is shown as its model, right of the options, seen from its side. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        super.extractRenderState(gui, mouseX, mouseY, delta);
        ItemStack gun = minecraft.player.getMainHandItem();
        if (IGun.getIGunOrNull(gun) != null) {
            gui.guiRenderState.submitPicturesInPictureState(new GunPreviewRenderer.State(gun, 90, 260, 10, width - 10, height - 10, 64,
                    gui.scissorStack.peek()));
        }
    }

    private void option(String prefix, @Nullable RefitOptionModel named, Identifier id, CustomPacketPayload request) {
        option(Component.literal(prefix).append(named == null ? Component.literal(id.toString()) : named.getName()), request);
    }

    private void option(Component label, CustomPacketPayload request) {
        addRenderableWidget(Button.builder(label, button -> ClientPlayNetworking.send(request))
                .bounds(10, 10 + 22 * rows++, 240, 20).build());
    }
}
