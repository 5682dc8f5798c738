/*
 * Decides whether an item stack may be placed on the gun pegboard, using two configured ID lists,
 * two item tags and the item's type. init clears and refills the whitelist and blacklist from the
 * synced config, and canPlace checks the blacklist first, then the whitelist, and otherwise allows
 * guns, attachments, ammo and ammo boxes. Because the blacklist is checked first, an item in both
 * lists is refused.
 */
package com.tacz.guns.config.util;

import com.google.common.collect.Lists;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.config.sync.SyncConfig;

import java.util.List;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.commons.lang3.StringUtils;

public final class GunPegboardItemConfigRead {
    /**
     * Plain mutable lists shared by all callers; init clears them before refilling, so calling it
     * again does not stack up entries.
     */
    private final static List<ResourceLocation> WHITELIST = Lists.newArrayList();
    private final static List<ResourceLocation> BLACKLIST = Lists.newArrayList();
    private static final TagKey<Item> WHITELIST_ITEMS = ItemTags.create(new ResourceLocation("tacz", "gun_pegboard/whitelist"));
    private static final TagKey<Item> BLACKLIST_ITEMS = ItemTags.create(new ResourceLocation("tacz", "gun_pegboard/blacklist"));

    private GunPegboardItemConfigRead() {
    }

    public static void init() {
        WHITELIST.clear();
        BLACKLIST.clear();
        handleConfigData(SyncConfig.GUN_PEGBOARD_WHITELIST_ITEMS.get(), WHITELIST);
        handleConfigData(SyncConfig.GUN_PEGBOARD_BLACKLIST_ITEMS.get(), BLACKLIST);
    }

    public static boolean canPlace(ItemStack itemStack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
        // An item with no registry id is refused before any list or tag is consulted.
        if (itemId == null) {
            return false;
        }
        // A configured id or the blacklist tag is enough to refuse, e.g. a gun listed here is
        // rejected even though the type fallback below would allow it.
        if (BLACKLIST.contains(itemId) || itemStack.m_204117_(BLACKLIST_ITEMS)) {
            return false;
        }
        if (WHITELIST.contains(itemId) || itemStack.m_204117_(WHITELIST_ITEMS)) {
            return true;
        }
        Item item = itemStack.m_41720_();
        return item instanceof IGun || item instanceof IAttachment || item instanceof IAmmo || item instanceof IAmmoBox;
    }

    private static void handleConfigData(List<String> configData, List<ResourceLocation> storeList) {
        configData.forEach(data -> {
            // Entries are not trimmed: a non-blank entry goes to the constructor as is, so
            // surrounding spaces make it invalid.
            if (StringUtils.isBlank(data)) {
                return;
            }
            // Entries that are not valid resource ids are skipped.
            try {
                storeList.add(new ResourceLocation(data));
            } catch (ResourceLocationException ignored) {
            }
        });
    }
}
