package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;

public class BulletData {
    @SerializedName("life")
    private float lifeSecond = 10f;
    @SerializedName("speed")
    private float speed = 5f;
    @SerializedName("gravity")
    private float gravity = 0f;
    @SerializedName("friction")
    private float friction = 0.01f;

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
}
