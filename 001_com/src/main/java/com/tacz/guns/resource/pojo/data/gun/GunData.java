package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A gun's data file (data/guns): ammo, action, ballistics, reload, spread and the attachments it
 * brings.
 */
public class GunData {
    @SerializedName("ammo")
    private Identifier ammoId;
    @SerializedName("ammo_amount")
    private int ammoAmount = 30;
    @SerializedName("rpm")
    private int roundsPerMinute = 300;
    @SerializedName("bolt")
    private Bolt bolt = Bolt.CLOSED_BOLT;
    @SerializedName("bullet")
    private BulletData bulletData = new BulletData();
    @SerializedName("reload")
    private GunReloadData reloadData = new GunReloadData();
    @SerializedName("inaccuracy")
    @Nullable
    private Map<InaccuracyType, Float> inaccuracy;
    @SerializedName("fire_mode_adjust")
    @Nullable
    private Map<FireMode, GunFireModeAdjustData> fireModeAdjust;
    @SerializedName("heat")
    @Nullable
    private GunHeatData heatData;
    @SerializedName("recoil_push")
    @Nullable
    private GunRecoilPushData recoilPushData;
    /**
     * Attachments that only this gun takes, with their own data. Their modifiers are read from the
     * raw JSON after parsing (GunDataManager).
     */
    @SerializedName("exclusive_attachments")
    @Nullable
    private Map<Identifier, AttachmentData> exclusiveAttachments;
    @SerializedName("builtin_attachments")
    @Nullable
    private EnumMap<AttachmentType, BuiltInAttachment> builtInAttachmentOptions;
    /** Seconds after the gun is drawn before it may fire or be unloaded. */
    @SerializedName("draw_time")
    private float drawTime = 0;
    /** Seconds the sights take to come up fully; 0 aims at once. */
    @SerializedName("aim_time")
    private float aimTime = 0;
    /** Seconds after a melee attack before the next one. */
    @SerializedName("melee_cooldown")
    private float meleeCooldown = 0;
    @SerializedName("fire_mode")
    private List<FireMode> fireModeSet = List.of(FireMode.SEMI);
    @SerializedName("allow_attachment_types")
    private List<AttachmentType> allowAttachments = List.of();

    public Identifier getAmmoId() {
        return ammoId;
    }

    public int getAmmoAmount() {
        return ammoAmount;
    }

    /** Milliseconds between two shots at the gun's rate of fire; 0 for no limit. */
    public long getShootInterval() {
        return roundsPerMinute <= 0 ? 0 : 60_000L / roundsPerMinute;
    }

    public Bolt getBolt() {
        return bolt;
    }

    public BulletData getBulletData() {
        return bulletData;
    }

    public GunReloadData getReloadData() {
        return reloadData;
    }

    @Nullable
    public Map<InaccuracyType, Float> getInaccuracy() {
        return inaccuracy;
    }

    @Nullable
    public GunFireModeAdjustData getFireModeAdjustData(FireMode fireMode) {
        return fireModeAdjust == null ? null : fireModeAdjust.get(fireMode);
    }

    @Nullable
    public GunHeatData getHeatData() {
        return heatData;
    }

    @Nullable
    public GunRecoilPushData getRecoilPushData() {
        return recoilPushData;
    }

    public Map<Identifier, AttachmentData> getExclusiveAttachments() {
        return exclusiveAttachments == null ? Map.of() : exclusiveAttachments;
    }

    public long getDrawTimeMillis() {
        return Math.round(drawTime * 1000);
    }

    public long getAimTimeMillis() {
        return Math.round(aimTime * 1000);
    }

    public long getMeleeCooldownMillis() {
        return Math.round(meleeCooldown * 1000);
    }

    /** The fire modes the gun can switch between, in order. */
    public List<FireMode> getFireModeSet() {
        return fireModeSet;
    }

    /** The attachment slots the gun has. */
    public List<AttachmentType> getAllowAttachments() {
        return allowAttachments;
    }

    /** Each attachment type's built-in options; types without any are absent. */
    public Map<AttachmentType, BuiltInAttachment> getBuiltInAttachmentOptions() {
        return builtInAttachmentOptions == null ? Map.of() : builtInAttachmentOptions;
    }
}
