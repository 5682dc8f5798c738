/*
 * Per-gun bullet display settings read from JSON by Gson. Every field is nullable and starts as
 * null, so a key that is absent stays distinguishable from any real value. The getters return the
 * fields directly, without copying or defaults.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.resource.pojo.display.ammo.AmmoParticle;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 枪身定义的子弹表现
 */
public class GunAmmo {
    /**
     * 曳光颜色
     */
    @Nullable
    @SerializedName("tracer_color")
    private String tracerColor = null;
    /**
     * 自定义子弹粒子
     */
    @Nullable
    @SerializedName("particle")
    private AmmoParticle particle = null;

    /**
     * 命中方块表面的粒子效果列表。
     */
    @Nullable
    @SerializedName("hit_surface_particles")
    private List<HitSurfaceParticle> hitSurfaceParticles = null;

    /**
     * 子弹是否启用弹孔贴花生成。
     */
    @Nullable
    @SerializedName("enable_bullet_hole")
    private Boolean bulletHoleEnabled = null;

    @Nullable
    public String getTracerColor() {
        return tracerColor;
    }

    @Nullable
    public AmmoParticle getParticle() {
        return particle;
    }

    @Nullable
    public List<HitSurfaceParticle> getHitSurfaceParticles() {
        // Returns the field itself, so changes to the list change this object; each entry clamps
        // its own values when read.
        return hitSurfaceParticles;
    }

    @Nullable
    public Boolean getBulletHoleEnabled() {
        // Boxed so that null, meaning absent or null in the JSON, stays distinct from an explicit
        // false.
        return bulletHoleEnabled;
    }
}
