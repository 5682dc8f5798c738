/*
 * Holds a gun's bullet settings as Gson reads them from the bullet object of gun data, with
 * getters only. A key missing from the JSON leaves that field at its initializer. An optional
 * nested explosion object carries the blast settings for where the round hits.
 */
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class BulletData {
    /**
     * When the keys are absent, life is 10, speed 5, gravity 0, friction 0.01, damage 5, armor
     * ignore 0, headshot multiplier 1 and pierce 1.
     */
    @SerializedName("life")
    private float lifeSecond = 10f;
    @SerializedName("speed")
    private float speed = 5f;
    @SerializedName("gravity")
    private float gravity = 0f;
    @SerializedName("friction")
    private float friction = 0.01f;
    @SerializedName("damage")
    private float damage = 5f;
    @SerializedName("armor_ignore")
    private float armorIgnore = 0f;
    @SerializedName("headshot_multiplier")
    private float headShotMultiplier = 1f;
    @SerializedName("pierce")
    private int pierce = 1;
    /**
     * Stays null unless the JSON has an explosion object.
     */
    @SerializedName("explosion")
    @Nullable
    private ExplosionData explosionData;

    public float getLifeSecond() {
        return lifeSecond;
    }

    public float getSpeed() {
        return speed;
    }

    public float getGravity() {
        return gravity;
    }

    public float getFriction() {
        return friction;
    }

    public float getDamage() {
        return damage;
    }

    public float getArmorIgnore() {
        return armorIgnore;
    }

    public float getHeadShotMultiplier() {
        return headShotMultiplier;
    }

    public int getPierce() {
        return pierce;
    }

    /**
     * Callers must handle null, since a bullet without an explosion object has no blast data at
     * all.
     */
    @Nullable
    public ExplosionData getExplosionData() {
        return explosionData;
    }

    /** An explosive round's blast where it hits. */
    public static class ExplosionData {
        /**
         * When the keys are absent, radius is 3, damage 10, knockback on, block breaking off and
         * explode on.
         */
        @SerializedName("radius")
        private float radius = 3f;
        @SerializedName("damage")
        private float damage = 10f;
        @SerializedName("knockback")
        private boolean knockback = true;
        @SerializedName("destroy_block")
        private boolean destroyBlock = false;
        @SerializedName("explode")
        private boolean explode = true;

        public float getRadius() {
            return radius;
        }

        public float getDamage() {
            return damage;
        }

        public boolean isKnockback() {
            return knockback;
        }

        public boolean isDestroyBlock() {
            return destroyBlock;
        }

        /** Whether the round explodes where it hits; a pack may keep the data but turn the blast off. */
        public boolean isExplode() {
            return explode;
        }
    }
}
