/*
 * Static lookups over the loaded gun pack content. Common lookups fetch CommonAssetsManager.get()
 * on each call, while client lookups read the static ClientIndexManager. Single lookups wrap a
 * possibly null result in an Optional, and the getAll methods return the entry set of the map the
 * manager provides.
 */
package com.tacz.guns.api;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.client.resource.index.ClientBlockIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.resource.index.ClientSlotAdapterIndex;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonAttachmentVariantIndex;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.index.CommonSlotAdapterIndex;
import com.tacz.guns.util.VariantHelper;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Lookups of the loaded gun pack content. The common indexes are this side's
 * (CommonAssetsManager.get()); the client ones are what the client built from the synced data.
 */
public final class TimelessAPI {
    private TimelessAPI() {
    }

    public static Optional<CommonGunIndex> getCommonGunIndex(Identifier gunId) {
        // Fetching CommonAssetsManager.get() anew on each call means the result follows whichever
        // manager it returns at that moment; an unknown id gives an empty Optional.
        return Optional.ofNullable(CommonAssetsManager.get().getGunIndex(gunId));
    }

    public static Set<Map.Entry<Identifier, CommonGunIndex>> getAllCommonGunIndex() {
        // The returned set is the entrySet of the manager's map, so iterating it walks that map
        // directly.
        return CommonAssetsManager.get().getAllGunIndex().entrySet();
    }

    public static Optional<CommonAmmoIndex> getCommonAmmoIndex(Identifier ammoId) {
        return Optional.ofNullable(CommonAssetsManager.get().getAmmoIndex(ammoId));
    }

    /** The client display of an ammo, by the display its pack entry names. */
    public static Optional<ClientAmmoIndex> getClientAmmoIndex(Identifier ammoId) {
        // The client ammo display is reached through the common index. The ammo's pack data names
        // a display id, and that id, not the ammo id, is looked up. Both an unknown ammo and a
        // display the manager does not return give an empty Optional.
        return getCommonAmmoIndex(ammoId).map(index -> ClientAssetsManager.INSTANCE.getAmmoDisplay(index.getPojo().getDisplay()));
    }

    public static Set<Map.Entry<Identifier, CommonAmmoIndex>> getAllCommonAmmoIndex() {
        return CommonAssetsManager.get().getAllAmmoIndex().entrySet();
    }

    public static Optional<CommonAttachmentIndex> getCommonAttachmentIndex(Identifier attachmentId) {
        return Optional.ofNullable(CommonAssetsManager.get().getAttachmentIndex(attachmentId));
    }

    public static Set<Map.Entry<Identifier, CommonAttachmentIndex>> getAllCommonAttachmentIndex() {
        return CommonAssetsManager.get().getAllAttachmentIndex().entrySet();
    }

    public static Set<Map.Entry<Identifier, CommonBlockIndex>> getAllCommonBlockIndex() {
        return CommonAssetsManager.get().getAllBlockIndex().entrySet();
    }

    public static Optional<CommonAttachmentVariantIndex> getCommonAttachmentVariantIndex(Identifier variantId) {
        return Optional.ofNullable(CommonAssetsManager.get().getAttachmentVariantIndex(variantId));
    }

    public static Set<Map.Entry<Identifier, CommonAttachmentVariantIndex>> getAllCommonAttachmentVariantIndex() {
        return CommonAssetsManager.get().getAllAttachmentVariantIndex().entrySet();
    }

    public static Optional<CommonSlotAdapterIndex> getCommonSlotAdapterIndex(Identifier adapterId) {
        return Optional.ofNullable(CommonAssetsManager.get().getSlotAdapterIndex(adapterId));
    }

    public static Set<Map.Entry<Identifier, CommonSlotAdapterIndex>> getAllCommonSlotAdapterIndex() {
        return CommonAssetsManager.get().getAllSlotAdapterIndex().entrySet();
    }

    public static Optional<ClientGunIndex> getClientGunIndex(Identifier gunId) {
        // Client gun indexes are keyed by gun id in the ClientIndexManager map; the common manager
        // is not consulted.
        return Optional.ofNullable(ClientIndexManager.getAllGunIndex().get(gunId));
    }

    public static Set<Map.Entry<Identifier, ClientGunIndex>> getAllClientGunIndex() {
        return ClientIndexManager.getAllGunIndex().entrySet();
    }

    public static Optional<ClientBlockIndex> getClientBlockIndex(Identifier blockId) {
        // Block indexes come from the client map, so they exist only once the client has built
        // them from the synced data.
        return Optional.ofNullable(ClientIndexManager.getAllBlockIndex().get(blockId));
    }

    public static Optional<ClientAttachmentIndex> getClientAttachmentIndex(Identifier attachmentId) {
        return Optional.ofNullable(ClientIndexManager.getAttachmentIndex(attachmentId));
    }

    /** The client index of the variant chosen on an attachment stack; empty without one. */
    public static Optional<ClientAttachmentVariantIndex> getClientAttachmentVariantIndex(ItemStack attachment) {
        Identifier variantId = VariantHelper.getVariant(attachment);
        // A stack with no chosen variant gives an empty Optional without any lookup in the index
        // manager.
        return variantId == null ? Optional.empty() : Optional.ofNullable(ClientIndexManager.getAttachmentVariantIndex(variantId));
    }

    public static Optional<ClientSlotAdapterIndex> getClientSlotAdapterIndex(Identifier adapterId) {
        return Optional.ofNullable(ClientIndexManager.getSlotAdapterIndex(adapterId));
    }

    /** The client's display of the gun in the stack (its model, animations and effects), once baked. */
    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        // Stacks that are not guns give an empty Optional. For guns, the display id stored on the
        // stack is looked up, not the gun id, so two stacks of the same gun can show different
        // displays.
        return gun == null ? Optional.empty() : Optional.ofNullable(ClientIndexManager.getGunDisplay(gun.getGunDisplayId(stack)));
    }
}
