/*
 * Builds one ObjArmorDefinition per hand-written item as static constants, each through one of
 * three shape helpers that decide which bones get a mesh piece. define turns the parts into
 * pieces, pairing each with the placeholder mesh for that bone kind, and derives the texture
 * location from the item id, so the id and the texture file name always agree. The helpers are
 * package-private so ArchiveArmorCatalog builds its entries the same way. All constants are
 * created when the class initializes, top to bottom.
 */
package com.belvevik.bertsarmor.item;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * The OBJ model of each hand-written armor item. Helmets and hats follow the head, vests the body,
 * and uniforms the body, arms and legs. Until an item has meshes of its own, its pieces use the
 * placeholder meshes of assets/bertsarmor/models/obj.
 */
public final class ObjArmorPreset {
    /**
     * Definitions are records, so equality is by value: two definitions made from the same id by
     * the same helper compare equal and would share one cached model in ObjArmorClientExtensions.
     */
    public static final ObjArmorDefinition AFGHANKA_6B2_BODY_ARMOR = vest("afghanka_6b2_body_armor");
    public static final ObjArmorDefinition ALTYN_HELMET = helmet("altyn_helmet");
    public static final ObjArmorDefinition ASSAULT_SAPPER_UNIFORM = uniform("assault_sapper_uniform");
    public static final ObjArmorDefinition BW_FLECKTARN_UNIFORM = uniform("bw_flecktarn_uniform");
    public static final ObjArmorDefinition BW_HELMET = helmet("bw_helmet");
    public static final ObjArmorDefinition BW_VEST = vest("bw_vest");
    public static final ObjArmorDefinition CONZCRIPT_UNIFORM = uniform("conzcript_uniform");
    public static final ObjArmorDefinition CS95_DESERT_FULL_SET = uniform("cs95_desert_full_set");
    public static final ObjArmorDefinition CS95_DESERT_UNIFORM = uniform("cs95_desert_uniform");
    public static final ObjArmorDefinition CS95_ECBA_DPM_DESERT = vest("cs95_ecba_dpm_desert");
    public static final ObjArmorDefinition CS95_ECBA_DPM_WOODLAND = vest("cs95_ecba_dpm_woodland");
    public static final ObjArmorDefinition CS95_ECBA_MTP = vest("cs95_ecba_mtp");
    public static final ObjArmorDefinition CS95_MK6_DDPM_HELMET = helmet("cs95_mk6_ddpm_helmet");
    public static final ObjArmorDefinition CS95_MK6_DPM_WOODLAND_HELMET = helmet("cs95_mk6_dpm_woodland_helmet");
    public static final ObjArmorDefinition CS95_MK6_MTP_HELMET = helmet("cs95_mk6_mtp_helmet");
    public static final ObjArmorDefinition CS95_MTP_UNIFORM = uniform("cs95_mtp_uniform");
    public static final ObjArmorDefinition CS95_WOODLAND_FULL_SET = uniform("cs95_woodland_full_set");
    public static final ObjArmorDefinition CS95_WOODLAND_UNIFORM = uniform("cs95_woodland_uniform");
    public static final ObjArmorDefinition GOPNIK_MILITIA_CLOTHES_UNIFORM = uniform("gopnik_militia_clothes_uniform");
    public static final ObjArmorDefinition IOTV_FULL_BODY_ARMOR = vest("iotv_full_body_armor");
    public static final ObjArmorDefinition KORA_1MK2_BODY_ARMOR = vest("kora_1mk2_body_armor");
    public static final ObjArmorDefinition M1969_FLAK_VEST = vest("m1969_flak_vest");
    public static final ObjArmorDefinition M88_PARTIZAN_PATROL_CAP = helmet("m88_partizan_patrol_cap");
    public static final ObjArmorDefinition M88_PARTIZAN_UNIFORM = uniform("m88_partizan_uniform");
    public static final ObjArmorDefinition M88_SSH68_HELMET = helmet("m88_ssh68_helmet");
    public static final ObjArmorDefinition MOUNTAIN_FLORA_6B27_HELMET = helmet("mountain_flora_6b27_helmet");
    public static final ObjArmorDefinition MOUNTAIN_FLORA_UNIFORM = uniform("mountain_flora_uniform");
    /**
     * The id string, not the constant name, decides the item and its texture: this one is
     * obr_88_afghanka_uniform.
     */
    public static final ObjArmorDefinition OBR_88_AFGHANKA = uniform("obr_88_afghanka_uniform");
    /**
     * Goggles and caps go through helmet as well, so they get one piece following the head.
     */
    public static final ObjArmorDefinition PASGT_GOGGLES_6_COLOR_DESERT = helmet("pasgt_goggles_6_color_desert");
    public static final ObjArmorDefinition PATTERN_1976_DCU_UNIFORM = uniform("pattern_1976_dcu_uniform");
    public static final ObjArmorDefinition POLISH_WZ93_OCHRA_VEST = vest("polish_wz93_ochra_vest");
    public static final ObjArmorDefinition POLISH_WZ93_PASGT_HELMET = helmet("polish_wz93_pasgt_helmet");
    public static final ObjArmorDefinition POLISH_WZ93_UNIFORM = uniform("polish_wz93_uniform");
    public static final ObjArmorDefinition SIX_B23_BODY_ARMOR = vest("six_b23_body_armor");
    public static final ObjArmorDefinition SIX_B27_COVER_HELMET = helmet("six_b27_cover_helmet");
    public static final ObjArmorDefinition SIX_B2_BODY_ARMOR = vest("six_b2_body_armor");
    public static final ObjArmorDefinition SIX_B3TM_01_FLORA_BODY_ARMOR = vest("six_b3tm_01_flora_body_armor");
    public static final ObjArmorDefinition SIX_B3_BODY_ARMOR = vest("six_b3_body_armor");
    public static final ObjArmorDefinition SIX_B45_BODY_ARMOR = vest("six_b45_body_armor");
    public static final ObjArmorDefinition SIX_B47_COVERED_HELMET = helmet("six_b47_covered_helmet");
    public static final ObjArmorDefinition SIX_B4_HEAVY_BODY_ARMOR = vest("six_b4_heavy_body_armor");
    public static final ObjArmorDefinition SIX_B5_15_BODY_ARMOR = vest("six_b5_15_body_armor");
    /**
     * Hats such as the ushanka and the tanker hat are built like helmets too.
     */
    public static final ObjArmorDefinition SOVIET_USHANKA = helmet("soviet_ushanka");
    public static final ObjArmorDefinition SPETSODEZHDA_M88_UNIFORM = uniform("spetsodezhda_m88_uniform");
    public static final ObjArmorDefinition SSH36_HELMET = helmet("ssh36_helmet");
    public static final ObjArmorDefinition TANKER_HAT = helmet("tanker_hat");
    public static final ObjArmorDefinition UN_HELMET = helmet("un_helmet");
    public static final ObjArmorDefinition USMC2015_DESERT_ECH_HELMET = helmet("usmc2015_desert_ech_helmet");
    public static final ObjArmorDefinition USMC2015_DESERT_HELMET = helmet("usmc2015_desert_helmet");
    public static final ObjArmorDefinition USMC2015_DESERT_SPC_VEST = vest("usmc2015_desert_spc_vest");
    public static final ObjArmorDefinition USMC2015_DESERT_UNIFORM = uniform("usmc2015_desert_uniform");
    public static final ObjArmorDefinition USMC2015_WOODLAND_ECH_HELMET = helmet("usmc2015_woodland_ech_helmet");
    public static final ObjArmorDefinition USMC2015_WOODLAND_SPC_VEST = vest("usmc2015_woodland_spc_vest");
    public static final ObjArmorDefinition USMC2015_WOODLAND_UNIFORM = uniform("usmc2015_woodland_uniform");
    public static final ObjArmorDefinition US_ARMY_ACU_BODY_ARMOR = vest("us_army_acu_body_armor");
    public static final ObjArmorDefinition US_ARMY_ACU_HELMET = helmet("us_army_acu_helmet");
    public static final ObjArmorDefinition US_ARMY_ACU_UNIFORM = uniform("us_army_acu_uniform");
    public static final ObjArmorDefinition VDV_TTSKO_6B3_BODY_ARMOR = vest("vdv_ttsko_6b3_body_armor");
    public static final ObjArmorDefinition VDV_TTSKO_HELMET = helmet("vdv_ttsko_helmet");
    public static final ObjArmorDefinition VDV_TTSKO_SSH68_HELMET = helmet("vdv_ttsko_ssh68_helmet");
    public static final ObjArmorDefinition VDV_TTSKO_UNIFORM = uniform("vdv_ttsko_uniform");
    public static final ObjArmorDefinition VSR93_UNIFORM = uniform("vsr93_uniform");

    private ObjArmorPreset() {
    }

    /**
     * One HEAD piece drawn with placeholder_head.obj.
     */
    static ObjArmorDefinition helmet(String itemId) {
        return define(itemId, ObjArmorBodyPart.HEAD);
    }

    /**
     * One BODY piece drawn with placeholder_body.obj.
     */
    static ObjArmorDefinition vest(String itemId) {
        return define(itemId, ObjArmorBodyPart.BODY);
    }

    /**
     * Five pieces in this order, which is also the drawing order of renderObjToBuffer. Both arms
     * share placeholder_arm.obj and both legs placeholder_leg.obj, so RawObjMeshCache reads each
     * of those files once for every uniform.
     */
    static ObjArmorDefinition uniform(String itemId) {
        return define(itemId, ObjArmorBodyPart.BODY, ObjArmorBodyPart.RIGHT_ARM, ObjArmorBodyPart.LEFT_ARM,
                ObjArmorBodyPart.RIGHT_LEG, ObjArmorBodyPart.LEFT_LEG);
    }

    private static ObjArmorDefinition define(String itemId, ObjArmorBodyPart... parts) {
        // The pieces keep the order of the parts; Stream.toList gives an unmodifiable list.
        List<ObjArmorPiece> pieces = Arrays.stream(parts).map(part -> new ObjArmorPiece(part, placeholder(part))).toList();
        // For example bw_vest gives bertsarmor:textures/models/armor/bw_vest.png. Identifier
        // rejects paths with characters outside its allowed set, such as uppercase letters, so a
        // bad id fails class initialization.
        return new ObjArmorDefinition(itemId, Identifier.fromNamespaceAndPath("bertsarmor", "textures/models/armor/" + itemId + ".png"), pieces);
    }

    private static Identifier placeholder(ObjArmorBodyPart part) {
        // default covers BODY and both skirt parts, which all map to the body mesh; none of the
        // helpers here pass a skirt part.
        String mesh = switch (part) {
            case HEAD -> "head";
            case RIGHT_ARM, LEFT_ARM -> "arm";
            case RIGHT_LEG, LEFT_LEG -> "leg";
            default -> "body";
        };
        // For example LEFT_LEG gives bertsarmor:models/obj/placeholder_leg.obj, the location
        // RawObjMeshCache later reads.
        return Identifier.fromNamespaceAndPath("bertsarmor", "models/obj/placeholder_" + mesh + ".obj");
    }
}
