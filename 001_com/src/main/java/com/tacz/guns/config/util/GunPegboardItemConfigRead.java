/*
 * Decides whether an item stack may be placed on the gun pegboard. init clears and refills the id
 * whitelist and blacklist from synced config; canPlace then tests the blacklist (config ids or the
 * blacklist item tag), then the whitelist (config ids or the whitelist tag), and otherwise accepts
 * only guns, attachments, ammo and ammo boxes. The lists are filled in place, so init must run
 * again after the config changes.
 */
package com.tacz.guns.config.util;

import com.google.common.collect.Lists;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.config.sync.SyncConfig;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.StringUtils;

public final class GunPegboardItemConfigRead {
    private static final List<Identifier> WHITELIST = Lists.newArrayList();
    private static final List<Identifier> BLACKLIST = Lists.newArrayList();

    private static final TagKey<Item> WHITELIST_ITEMS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("tacz", "gun_pegboard/whitelist"));
    private static final TagKey<Item> BLACKLIST_ITEMS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("tacz", "gun_pegboard/blacklist"));

    private GunPegboardItemConfigRead() {
    }

    public static void init() {
        WHITELIST.clear();
        BLACKLIST.clear();
        // The raw List cast lets the config value be passed as List<String>.
        handleConfigData((List) SyncConfig.GUN_PEGBOARD_WHITELIST_ITEMS.get(), WHITELIST);
        handleConfigData((List) SyncConfig.GUN_PEGBOARD_BLACKLIST_ITEMS.get(), BLACKLIST);
    }

    public static boolean canPlace(ItemStack stack) {
        // An empty stack is refused before any list is consulted.
        if (stack.isEmpty()) {
            return false;
        } else {
            Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // The blacklist is checked first, so an item that is on both lists is refused.
            if (!BLACKLIST.contains(itemId) && !stack.is(BLACKLIST_ITEMS)) {
                if (!WHITELIST.contains(itemId) && !stack.is(WHITELIST_ITEMS)) {
                    Item item = stack.getItem();
                    return item instanceof IGun || item instanceof IAttachment || item instanceof IAmmo || item instanceof IAmmoBox;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    private static void handleConfigData(List<String> configData, List<Identifier> storeList) {
        configData.forEach((data) -> {
            // Blank entries and strings tryParse rejects are skipped without any log; duplicates
            // are kept, which does not change contains.
            if (!StringUtils.isBlank(data)) {
                Identifier id = Identifier.tryParse(data);
                if (id != null) {
                    storeList.add(id);
                }

            }
        });
    }
}
