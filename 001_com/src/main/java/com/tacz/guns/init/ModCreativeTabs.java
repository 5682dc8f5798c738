package com.tacz.guns.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.GunTabType;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * The mod's creative tabs: one per gun type, one per attachment type and one for ammo. Each lists
 * what the loaded gun packs hold, in pack order.
 */
public final class ModCreativeTabs {
    private static final Map<GunTabType, CreativeModeTab> GUN_TABS = new EnumMap<>(GunTabType.class);
    private static final Map<AttachmentType, CreativeModeTab> ATTACHMENT_TABS = new EnumMap<>(AttachmentType.class);

    static {
        for (GunTabType type : GunTabType.values()) {
            GUN_TABS.put(type, register("gun_" + type.name().toLowerCase(Locale.ROOT), ModItems.MODERN_KINETIC_GUN,
                    () -> AbstractGunItem.fillItemCategory(type)));
        }
        for (AttachmentType type : AttachmentType.values()) {
            if (type != AttachmentType.NONE) {
                ATTACHMENT_TABS.put(type, register("attachment_" + type.name().toLowerCase(Locale.ROOT), ModItems.ATTACHMENT,
                        () -> AttachmentItem.fillItemCategory(type)));
            }
        }
    }

    public static final CreativeModeTab GUN_RIFLE_TAB = GUN_TABS.get(GunTabType.RIFLE);
    public static final CreativeModeTab AMMO_TAB = register("ammo", ModItems.AMMO, AmmoItem::fillItemCategory);

    private ModCreativeTabs() {
    }

    /** Registers the tabs, once: the first use of the class does it. */
    public static void init() {
    }

    /** A tab named "itemGroup.tacz.<name>" whose icon is its first item, or the plain item while it is empty. */
    private static CreativeModeTab register(String name, ItemLike fallbackIcon, Supplier<List<ItemStack>> items) {
        return Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name),
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup." + GunMod.MOD_ID + "." + name))
                        .icon(() -> items.get().stream().findFirst().orElseGet(() -> new ItemStack(fallbackIcon)))
                        .displayItems((parameters, output) -> items.get().forEach(output::accept))
                        .build());
    }
}
