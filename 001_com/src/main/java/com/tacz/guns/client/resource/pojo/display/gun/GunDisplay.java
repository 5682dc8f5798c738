/*
 * Holds a gun's display file as Gson reads it, with model, texture and other client-side resources
 * keyed by the file's JSON names. Each getter returns its field as read, and only the model type
 * has a default. An absent key leaves its field null. The sound map is the table that
 * SoundPlayManager searches for names such as "shoot" or "reload".
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.resource.pojo.display.SoundData;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A gun's display file: its model and texture, low-detail model, model type, animation file, muzzle
 * flash, node texts and sounds by action name.
 */
public class GunDisplay {
    @SerializedName("model")
    private Identifier modelLocation;
    @SerializedName("texture")
    private Identifier modelTexture;
    @SerializedName("lod")
    @Nullable
    private GunLod gunLod;
    /**
     * Gson keeps this initializer when the file has no model_type, so the getter gives "default"
     * rather than null.
     */
    @SerializedName("model_type")
    private String modelType = "default";
    @SerializedName("animation")
    @Nullable
    private Identifier animation;
    @SerializedName("slot")
    @Nullable
    private Identifier slotTexture;
    @SerializedName("muzzle_flash")
    @Nullable
    private MuzzleFlash muzzleFlash;
    @SerializedName("text_show")
    @Nullable
    private Map<String, TextShow> textShows;
    @SerializedName("hit_surface_particles")
    @Nullable
    private List<HitSurfaceParticle> hitSurfaceParticles;
    /**
     * Maps an action name to its sound; a null map, or a name missing from it, makes
     * SoundPlayManager play nothing for that action.
     */
    @SerializedName("sounds")
    @Nullable
    private Map<String, SoundData> sounds;

    /**
     * This field is not annotated nullable, yet Gson leaves it null when the file has no model
     * key.
     */
    public Identifier getModelLocation() {
        return modelLocation;
    }

    public Identifier getModelTexture() {
        return modelTexture;
    }

    @Nullable
    public GunLod getGunLod() {
        return gunLod;
    }

    public String getModelType() {
        return modelType;
    }

    /** The animation file (assets/<ns>/animations) the gun plays; null for none. */
    @Nullable
    public Identifier getAnimation() {
        return animation;
    }

    @Nullable
    public Identifier getSlotTexture() {
        return slotTexture;
    }

    @Nullable
    public MuzzleFlash getMuzzleFlash() {
        return muzzleFlash;
    }

    @Nullable
    public Map<String, TextShow> getTextShows() {
        return textShows;
    }

    @Nullable
    public List<HitSurfaceParticle> getHitSurfaceParticles() {
        return hitSurfaceParticles;
    }

    @Nullable
    public Map<String, SoundData> getSounds() {
        return sounds;
    }
}
