/*
 * Registers the mod's hand-listed armor pieces, a repair kit and a catalog-driven set of archive
 * armor through one shared ItemRegistrar, keeping each Supplier<Item> it returns as a public
 * constant. Java runs these static initializers top to bottom on first use of the class, so ITEMS
 * exists before any register call and the archive loop runs after every hand-listed field. Each
 * armor field passes the same material, an ArmorType slot, fresh properties, a preset and an
 * integer armor class to ObjArmorItem. The archive entries are also collected into a read-only map
 * keyed by item id.
 */
package com.belvevik.bertsarmor.item;

import com.belvevik.bertsarmor.fabric.ItemRegistrar;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Holds only static state; nothing is created per instance, and loading the class performs every
 * registration below as a side effect of initializing its fields.
 */
public class ModItems {

    /**
     * Must stay the first field: each later initializer calls ITEMS.register, and a static field
     * read before its own initializer has run is still null. Moving this declaration below any
     * item field would make class initialization fail with a NullPointerException.
     */
    public static final ItemRegistrar ITEMS = new ItemRegistrar();

    /**
     * Template for every armor field that follows: the id string is passed to register, and the
     * lambda builds the item rather than passing a ready instance, so construction happens
     * whenever the registrar invokes the supplier. Arguments are the shared FIELD_ARMOR material,
     * the equipment slot, a new Item.Properties, the preset for this piece and an integer armor
     * class, here 1.
     */
    public static final Supplier<Item> SIX_B2_BODY_ARMOR = ITEMS.register(
        "six_b2_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B2_BODY_ARMOR,
            1
        )
    );

    /**
     * Same material and slot as the previous field; only the preset and the armor class (2)
     * differ, so pieces sharing a material are told apart entirely by these last two arguments.
     */
    public static final Supplier<Item> SIX_B3TM_01_FLORA_BODY_ARMOR = ITEMS.register(
        "six_b3tm_01_flora_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B3TM_01_FLORA_BODY_ARMOR,
            2
        )
    );

    public static final Supplier<Item> SIX_B23_BODY_ARMOR = ITEMS.register(
        "six_b23_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B23_BODY_ARMOR,
            3
        )
    );

    public static final Supplier<Item> SIX_B45_BODY_ARMOR = ITEMS.register(
        "six_b45_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B45_BODY_ARMOR,
            4
        )
    );

    /**
     * Armor class values repeat across pieces; this chestplate shares class 2 with the one
     * registered above, and the value need not grow with declaration order.
     */
    public static final Supplier<Item> SIX_B3_BODY_ARMOR = ITEMS.register(
        "six_b3_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B3_BODY_ARMOR,
            2
        )
    );

    public static final Supplier<Item> SIX_B4_HEAVY_BODY_ARMOR = ITEMS.register(
        "six_b4_heavy_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B4_HEAVY_BODY_ARMOR,
            3
        )
    );

    public static final Supplier<Item> SIX_B5_15_BODY_ARMOR = ITEMS.register(
        "six_b5_15_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.SIX_B5_15_BODY_ARMOR,
            3
        )
    );

    public static final Supplier<Item> KORA_1MK2_BODY_ARMOR = ITEMS.register(
        "kora_1mk2_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.KORA_1MK2_BODY_ARMOR,
            2
        )
    );

    /**
     * Chestplates in this file use armor classes from 1 to 4; this vest is one of those at 4, the
     * highest value passed anywhere here.
     */
    public static final Supplier<Item> BW_VEST = ITEMS.register(
        "bw_vest",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.BW_VEST,
            4
        )
    );

    public static final Supplier<Item> POLISH_WZ93_OCHRA_VEST = ITEMS.register(
        "polish_wz93_ochra_vest",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.POLISH_WZ93_OCHRA_VEST,
            3
        )
    );

    public static final Supplier<Item> IOTV_FULL_BODY_ARMOR = ITEMS.register(
        "iotv_full_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.IOTV_FULL_BODY_ARMOR,
            4
        )
    );

    public static final Supplier<Item> USMC2015_WOODLAND_SPC_VEST = ITEMS.register(
        "usmc2015_woodland_spc_vest",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_WOODLAND_SPC_VEST,
            3
        )
    );

    public static final Supplier<Item> US_ARMY_ACU_BODY_ARMOR = ITEMS.register(
        "us_army_acu_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.US_ARMY_ACU_BODY_ARMOR,
            3
        )
    );

    public static final Supplier<Item> AFGHANKA_6B2_BODY_ARMOR = ITEMS.register(
        "afghanka_6b2_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.AFGHANKA_6B2_BODY_ARMOR,
            1
        )
    );

    /**
     * Helmets start here and use the HELMET slot with the same FIELD_ARMOR material as the
     * chestplates, so slot and preset, not material, distinguish head pieces from body pieces.
     */
    public static final Supplier<Item> SIX_B27_COVER_HELMET = ITEMS.register(
        "six_b27_cover_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.SIX_B27_COVER_HELMET,
            2
        )
    );

    public static final Supplier<Item> SIX_B47_COVERED_HELMET = ITEMS.register(
        "six_b47_covered_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.SIX_B47_COVERED_HELMET,
            3
        )
    );

    public static final Supplier<Item> ALTYN_HELMET = ITEMS.register(
        "altyn_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.ALTYN_HELMET,
            3
        )
    );

    /**
     * A helmet-slot item may carry armor class 0, so a zero here belongs to a head item and does
     * not mean the piece is unregistered or inactive.
     */
    public static final Supplier<Item> TANKER_HAT = ITEMS.register(
        "tanker_hat",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.TANKER_HAT,
            0
        )
    );

    public static final Supplier<Item> M88_SSH68_HELMET = ITEMS.register(
        "m88_ssh68_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.M88_SSH68_HELMET,
            1
        )
    );

    public static final Supplier<Item> MOUNTAIN_FLORA_6B27_HELMET = ITEMS.register(
        "mountain_flora_6b27_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.MOUNTAIN_FLORA_6B27_HELMET,
            2
        )
    );

    public static final Supplier<Item> SOVIET_USHANKA = ITEMS.register(
        "soviet_ushanka",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.SOVIET_USHANKA,
            0
        )
    );

    public static final Supplier<Item> M88_PARTIZAN_PATROL_CAP = ITEMS.register(
        "m88_partizan_patrol_cap",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.M88_PARTIZAN_PATROL_CAP,
            0
        )
    );

    public static final Supplier<Item> BW_HELMET = ITEMS.register(
        "bw_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.BW_HELMET,
            2
        )
    );

    public static final Supplier<Item> POLISH_WZ93_PASGT_HELMET = ITEMS.register(
        "polish_wz93_pasgt_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.POLISH_WZ93_PASGT_HELMET,
            2
        )
    );

    public static final Supplier<Item> USMC2015_WOODLAND_ECH_HELMET = ITEMS.register(
        "usmc2015_woodland_ech_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_WOODLAND_ECH_HELMET,
            2
        )
    );

    public static final Supplier<Item> US_ARMY_ACU_HELMET = ITEMS.register(
        "us_army_acu_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.US_ARMY_ACU_HELMET,
            2
        )
    );

    public static final Supplier<Item> UN_HELMET = ITEMS.register(
        "un_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.UN_HELMET,
            1
        )
    );

    /**
     * Every LEGGINGS-slot item in this file passes armor class 0, while chestplates never go below
     * 1. The field name and the preset name differ here, so the registry id follows the string
     * literal, not the preset constant.
     */
    public static final Supplier<Item> OBR_88_AFGHANKA_UNIFORM = ITEMS.register(
        "obr_88_afghanka_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.OBR_88_AFGHANKA,
            0
        )
    );

    public static final Supplier<Item> ASSAULT_SAPPER_UNIFORM = ITEMS.register(
        "assault_sapper_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.ASSAULT_SAPPER_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> GOPNIK_MILITIA_CLOTHES_UNIFORM = ITEMS.register(
        "gopnik_militia_clothes_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.GOPNIK_MILITIA_CLOTHES_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> CONZCRIPT_UNIFORM = ITEMS.register(
        "conzcript_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.CONZCRIPT_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> M88_PARTIZAN_UNIFORM = ITEMS.register(
        "m88_partizan_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.M88_PARTIZAN_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> MOUNTAIN_FLORA_UNIFORM = ITEMS.register(
        "mountain_flora_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.MOUNTAIN_FLORA_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> BW_FLECKTARN_UNIFORM = ITEMS.register(
        "bw_flecktarn_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.BW_FLECKTARN_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> POLISH_WZ93_UNIFORM = ITEMS.register(
        "polish_wz93_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.POLISH_WZ93_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> USMC2015_WOODLAND_UNIFORM = ITEMS.register(
        "usmc2015_woodland_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_WOODLAND_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> US_ARMY_ACU_UNIFORM = ITEMS.register(
        "us_army_acu_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.US_ARMY_ACU_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> VDV_TTSKO_UNIFORM = ITEMS.register(
        "vdv_ttsko_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.VDV_TTSKO_UNIFORM,
            0
        )
    );

    /**
     * Items from one group can be spread over several slots; this one sits in the CHESTPLATE slot
     * with class 2, beside a LEGGINGS uniform and two HELMET items of the same group.
     */
    public static final Supplier<Item> VDV_TTSKO_6B3_BODY_ARMOR = ITEMS.register(
        "vdv_ttsko_6b3_body_armor",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.VDV_TTSKO_6B3_BODY_ARMOR,
            2
        )
    );

    public static final Supplier<Item> VDV_TTSKO_SSH68_HELMET = ITEMS.register(
        "vdv_ttsko_ssh68_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.VDV_TTSKO_SSH68_HELMET,
            1
        )
    );

    public static final Supplier<Item> VDV_TTSKO_HELMET = ITEMS.register(
        "vdv_ttsko_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.VDV_TTSKO_HELMET,
            1
        )
    );

    public static final Supplier<Item> VSR93_UNIFORM = ITEMS.register(
        "vsr93_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.VSR93_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> SPETSODEZHDA_M88_UNIFORM = ITEMS.register(
        "spetsodezhda_m88_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.SPETSODEZHDA_M88_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> M1969_FLAK_VEST = ITEMS.register(
        "m1969_flak_vest",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.M1969_FLAK_VEST,
            1
        )
    );

    /**
     * Registered in the HELMET slot with class 2, so it occupies the head slot like the other
     * helmets.
     */
    public static final Supplier<Item> PASGT_GOGGLES_6_COLOR_DESERT = ITEMS.register(
        "pasgt_goggles_6_color_desert",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.PASGT_GOGGLES_6_COLOR_DESERT,
            2
        )
    );

    public static final Supplier<Item> PATTERN_1976_DCU_UNIFORM = ITEMS.register(
        "pattern_1976_dcu_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.PATTERN_1976_DCU_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> USMC2015_DESERT_SPC_VEST = ITEMS.register(
        "usmc2015_desert_spc_vest",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_DESERT_SPC_VEST,
            3
        )
    );

    public static final Supplier<Item> USMC2015_DESERT_ECH_HELMET = ITEMS.register(
        "usmc2015_desert_ech_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_DESERT_ECH_HELMET,
            2
        )
    );

    public static final Supplier<Item> USMC2015_DESERT_UNIFORM = ITEMS.register(
        "usmc2015_desert_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_DESERT_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> USMC2015_DESERT_HELMET = ITEMS.register(
        "usmc2015_desert_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.USMC2015_DESERT_HELMET,
            2
        )
    );

    public static final Supplier<Item> CS95_DESERT_UNIFORM = ITEMS.register(
        "cs95_desert_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.CS95_DESERT_UNIFORM,
            0
        )
    );

    /**
     * Although named as a full set, this item takes the LEGGINGS slot and armor class 0 like the
     * plain uniforms; the slot argument alone decides where it is worn.
     */
    public static final Supplier<Item> CS95_DESERT_FULL_SET = ITEMS.register(
        "cs95_desert_full_set",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.CS95_DESERT_FULL_SET,
            0
        )
    );

    public static final Supplier<Item> CS95_ECBA_DPM_DESERT = ITEMS.register(
        "cs95_ecba_dpm_desert",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.CS95_ECBA_DPM_DESERT,
            2
        )
    );

    public static final Supplier<Item> CS95_ECBA_DPM_WOODLAND = ITEMS.register(
        "cs95_ecba_dpm_woodland",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.CS95_ECBA_DPM_WOODLAND,
            2
        )
    );

    public static final Supplier<Item> CS95_ECBA_MTP = ITEMS.register(
        "cs95_ecba_mtp",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.CHESTPLATE,
            new Item.Properties(),
            ObjArmorPreset.CS95_ECBA_MTP,
            2
        )
    );

    public static final Supplier<Item> CS95_MK6_DDPM_HELMET = ITEMS.register(
        "cs95_mk6_ddpm_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.CS95_MK6_DDPM_HELMET,
            2
        )
    );

    public static final Supplier<Item> CS95_MK6_DPM_WOODLAND_HELMET = ITEMS.register(
        "cs95_mk6_dpm_woodland_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.CS95_MK6_DPM_WOODLAND_HELMET,
            2
        )
    );

    public static final Supplier<Item> CS95_MK6_MTP_HELMET = ITEMS.register(
        "cs95_mk6_mtp_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.CS95_MK6_MTP_HELMET,
            2
        )
    );

    public static final Supplier<Item> CS95_MTP_UNIFORM = ITEMS.register(
        "cs95_mtp_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.CS95_MTP_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> CS95_WOODLAND_UNIFORM = ITEMS.register(
        "cs95_woodland_uniform",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.CS95_WOODLAND_UNIFORM,
            0
        )
    );

    public static final Supplier<Item> CS95_WOODLAND_FULL_SET = ITEMS.register(
        "cs95_woodland_full_set",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.LEGGINGS,
            new Item.Properties(),
            ObjArmorPreset.CS95_WOODLAND_FULL_SET,
            0
        )
    );

    /**
     * Last hand-listed armor field; every registration after this point comes from the repair kit
     * or the archive catalog loop.
     */
    public static final Supplier<Item> SSH36_HELMET = ITEMS.register(
        "ssh36_helmet",
        () -> new ObjArmorItem(
            ModArmorMaterials.FIELD_ARMOR,
            ArmorType.HELMET,
            new Item.Properties(),
            ObjArmorPreset.SSH36_HELMET,
            1
        )
    );

    /**
     * Built from FieldArmorRepairKitItem rather than ObjArmorItem, so it carries no material,
     * slot, preset or armor class. Its properties cap a stack at 4 items, unlike the armor fields,
     * which use default properties.
     */
    public static final Supplier<Item> FIELD_ARMOR_REPAIR_KIT = ITEMS.register(
        "field_armor_repair_kit",
        () -> new FieldArmorRepairKitItem(new Item.Properties().stacksTo(4))
    );

    /**
     * Declared after all other fields so its initializer runs last; the archive registrations
     * therefore reach ITEMS after every hand-listed item and the repair kit. The map lets other
     * code look up an archive item's supplier by its id string.
     */
    public static final Map<String, Supplier<Item>> ARCHIVE_ARMOR_ITEMS = registerArchiveArmorItems();

    /**
     * Walks the catalog once, registers an ObjArmorItem for each entry and returns the suppliers
     * keyed by id. It runs during static initialization, so any exception thrown here surfaces as
     * a failure to initialize the whole class.
     */
    private static Map<String, Supplier<Item>> registerArchiveArmorItems() {
        // LinkedHashMap keeps insertion order, so iterating the returned map yields ids in the
        // same order the catalog produced its entries.
        Map<String, Supplier<Item>> result = new LinkedHashMap<>();
        // Each entry supplies all the values the hand-listed fields hard-code: slot, definition
        // and armor class. An empty catalog leaves the map empty and registers nothing.
        for (ArchiveArmorCatalog.Entry entry : ArchiveArmorCatalog.entries()) {
            // The definition's itemId is used both as the registry id and as the map key, so the
            // two always match for each archive item.
            String id = entry.definition().itemId();
            // The lambda captures this iteration's entry, so each supplier builds the item for its
            // own entry even if invoked later. The definition takes the argument position a preset
            // constant fills in the hand-listed fields, and entry.armorClass() takes the integer
            // position.
            Supplier<Item> registered = ITEMS.register(id, () -> new ObjArmorItem(
                ModArmorMaterials.FIELD_ARMOR,
                entry.itemType(),
                new Item.Properties(),
                entry.definition(),
                entry.armorClass()
            ));
            // put returns the supplier previously stored under the same key, so a non-null result
            // means the catalog yielded this id twice. For example, two entries with itemId "x":
            // the first put returns null, the second returns the first supplier and triggers the
            // exception. The check covers only ids seen in this loop.
            if (result.put(id, registered) != null) {
                // Thrown after ITEMS.register has already been called for the repeated id, because
                // registration precedes the put. Class initialization then aborts with the
                // offending id in the message.
                throw new IllegalStateException("Duplicate archive armor registration " + id);
            }
        }
        // The read-only view stops callers from adding or removing entries; nothing else holds a
        // reference to result, so the map's contents stay as the loop left them.
        return Collections.unmodifiableMap(result);
    }
}
