/*
 * Sets up the armor mod on Fabric: onInitialize registers the items, the old-id aliases, a
 * creative tab, the config, server start and stop hooks for the per-server armor settings, an
 * equipment-change hook, the stats commands and the ballistic armor events. addBertsArmorItems is
 * the single list of stacks shown to players. It fills the mod's own tab and is also appended to
 * the vanilla Combat tab, so both tabs show the same items in the same order. Item registration
 * comes first because the aliases, the tab icon and the tab contents all resolve items through
 * ModItems.
 */
package com.belvevik.bertsarmor;

import com.belvevik.bertsarmor.ballistic.BallisticArmorEvents;
import com.belvevik.bertsarmor.command.ArmorStatsCommands;
import com.belvevik.bertsarmor.config.BertsArmorConfig;
import com.belvevik.bertsarmor.config.StandaloneArmorConfig;
import com.belvevik.bertsarmor.item.ModItems;
import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.mojang.logging.LogUtils;
import com.peldevo.compat.LegacyArmorIds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.slf4j.Logger;

public final class BertsArmor implements ModInitializer {
    /**
     * Namespace for the ids this mod creates here: the creative tab id, the tab title key
     * itemGroup.bertsarmor and, in the ballistic events, the armor event phase id.
     */
    public static final String MODID = "bertsarmor";
    /**
     * Shared logger; the ballistic code writes its debug lines and its reflection warning through
     * it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        // Must run before anything below, since the alias step and both tabs look up items that
        // only exist once this has registered them.
        ModItems.ITEMS.initialize();
        // Stacks and commands that still name the old archive ids get the renamed items.
        LegacyArmorIds.addAliases(BuiltInRegistries.ITEM);

        // The icon is given as a supplier, so the body armor item is looked up when the tab needs
        // its icon, not while this builder runs.
        Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                Identifier.fromNamespaceAndPath(MODID, "berts_armor"),
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup." + MODID))
                        .icon(() -> ModItems.SIX_B2_BODY_ARMOR.get().getDefaultInstance())
                        .displayItems((parameters, output) -> addBertsArmorItems(output))
                        .build()
        );
        // The same method also adds every item to the vanilla Combat tab, appended after whatever
        // that tab already lists.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(BertsArmor::addBertsArmorItems);
        BertsArmorConfig.register();
        // Per-server armor settings are set up each time a server has started and cleared when it
        // stops, so they belong to one running server at a time.
        ServerLifecycleEvents.SERVER_STARTED.register(StandaloneArmorConfig::initializeForServer);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> StandaloneArmorConfig.clearServer());
        // Worn armor slows its wearer by its movement penalty.
        ServerEntityEvents.EQUIPMENT_CHANGE.register(ObjArmorItem::onEquipmentChange);
        // Registered through the callback rather than once, so the commands are added to each
        // dispatcher Fabric builds.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> ArmorStatsCommands.register(dispatcher));
        // Hooks gun hits and the triggers that cancel a field repair.
        BallisticArmorEvents.register();
    }

    /**
     * Entries appear in the order they are accepted, so moving a line here moves that item in both
     * tabs. Each get() needs the item to be registered, which onInitialize does before either tab
     * can be filled.
     */
    private static void addBertsArmorItems(CreativeModeTab.Output output) {
        output.accept(ModItems.SIX_B2_BODY_ARMOR.get());
        output.accept(ModItems.SIX_B3TM_01_FLORA_BODY_ARMOR.get());
        output.accept(ModItems.SIX_B3_BODY_ARMOR.get());
        output.accept(ModItems.SIX_B4_HEAVY_BODY_ARMOR.get());
        output.accept(ModItems.SIX_B5_15_BODY_ARMOR.get());
        output.accept(ModItems.KORA_1MK2_BODY_ARMOR.get());
        output.accept(ModItems.BW_VEST.get());
        output.accept(ModItems.POLISH_WZ93_OCHRA_VEST.get());
        output.accept(ModItems.IOTV_FULL_BODY_ARMOR.get());
        output.accept(ModItems.USMC2015_WOODLAND_SPC_VEST.get());
        output.accept(ModItems.US_ARMY_ACU_BODY_ARMOR.get());
        output.accept(ModItems.SIX_B23_BODY_ARMOR.get());
        output.accept(ModItems.SIX_B45_BODY_ARMOR.get());
        output.accept(ModItems.AFGHANKA_6B2_BODY_ARMOR.get());
        output.accept(ModItems.OBR_88_AFGHANKA_UNIFORM.get());

        output.accept(ModItems.ASSAULT_SAPPER_UNIFORM.get());
        output.accept(ModItems.GOPNIK_MILITIA_CLOTHES_UNIFORM.get());
        output.accept(ModItems.CONZCRIPT_UNIFORM.get());
        output.accept(ModItems.M88_PARTIZAN_UNIFORM.get());
        output.accept(ModItems.MOUNTAIN_FLORA_UNIFORM.get());
        output.accept(ModItems.BW_FLECKTARN_UNIFORM.get());
        output.accept(ModItems.POLISH_WZ93_UNIFORM.get());
        output.accept(ModItems.USMC2015_WOODLAND_UNIFORM.get());
        output.accept(ModItems.US_ARMY_ACU_UNIFORM.get());

        output.accept(ModItems.SSH36_HELMET.get());
        output.accept(ModItems.M88_SSH68_HELMET.get());
        output.accept(ModItems.SIX_B27_COVER_HELMET.get());
        output.accept(ModItems.MOUNTAIN_FLORA_6B27_HELMET.get());
        output.accept(ModItems.SIX_B47_COVERED_HELMET.get());
        output.accept(ModItems.ALTYN_HELMET.get());
        output.accept(ModItems.TANKER_HAT.get());
        output.accept(ModItems.SOVIET_USHANKA.get());
        output.accept(ModItems.M88_PARTIZAN_PATROL_CAP.get());
        output.accept(ModItems.BW_HELMET.get());
        output.accept(ModItems.POLISH_WZ93_PASGT_HELMET.get());
        output.accept(ModItems.USMC2015_WOODLAND_ECH_HELMET.get());
        output.accept(ModItems.US_ARMY_ACU_HELMET.get());
        output.accept(ModItems.UN_HELMET.get());
        // From here on, items are listed set by set, so one set's uniform, vest and helmets sit
        // next to each other.
        output.accept(ModItems.VDV_TTSKO_UNIFORM.get());
        output.accept(ModItems.VDV_TTSKO_6B3_BODY_ARMOR.get());
        output.accept(ModItems.VDV_TTSKO_SSH68_HELMET.get());
        output.accept(ModItems.VDV_TTSKO_HELMET.get());
        output.accept(ModItems.VSR93_UNIFORM.get());
        output.accept(ModItems.SPETSODEZHDA_M88_UNIFORM.get());
        output.accept(ModItems.M1969_FLAK_VEST.get());
        output.accept(ModItems.PASGT_GOGGLES_6_COLOR_DESERT.get());
        output.accept(ModItems.PATTERN_1976_DCU_UNIFORM.get());
        output.accept(ModItems.USMC2015_DESERT_SPC_VEST.get());
        output.accept(ModItems.USMC2015_DESERT_ECH_HELMET.get());
        output.accept(ModItems.USMC2015_DESERT_UNIFORM.get());
        output.accept(ModItems.USMC2015_DESERT_HELMET.get());
        output.accept(ModItems.CS95_DESERT_UNIFORM.get());
        output.accept(ModItems.CS95_DESERT_FULL_SET.get());
        output.accept(ModItems.CS95_ECBA_DPM_DESERT.get());
        output.accept(ModItems.CS95_ECBA_DPM_WOODLAND.get());
        output.accept(ModItems.CS95_ECBA_MTP.get());
        output.accept(ModItems.CS95_MK6_DDPM_HELMET.get());
        output.accept(ModItems.CS95_MK6_DPM_WOODLAND_HELMET.get());
        output.accept(ModItems.CS95_MK6_MTP_HELMET.get());
        output.accept(ModItems.CS95_MTP_UNIFORM.get());
        output.accept(ModItems.CS95_WOODLAND_UNIFORM.get());
        output.accept(ModItems.CS95_WOODLAND_FULL_SET.get());

        // Archive items follow the fixed list, in whatever order the map's values() iterates;
        // adding an entry to ARCHIVE_ARMOR_ITEMS puts it in both tabs without editing this method.
        ModItems.ARCHIVE_ARMOR_ITEMS.values().forEach(item -> output.accept(item.get()));

        // Accepted last so the repair kit sits after every armor piece, archive items included.
        output.accept(ModItems.FIELD_ARMOR_REPAIR_KIT.get());
    }
}
