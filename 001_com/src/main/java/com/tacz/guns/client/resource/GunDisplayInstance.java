package com.tacz.guns.client.resource;

import com.tacz.guns.api.client.animation.statemachine.LuaAnimationStateMachine;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;
import com.tacz.guns.client.resource.pojo.display.gun.GunDisplay;
import com.tacz.guns.client.resource.pojo.display.gun.GunLod;
import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A gun display ready to draw: its file, baked model and texture, and animation state machine. */
public class GunDisplayInstance {
    private final Identifier displayId;
    private final GunDisplay display;
    private final BedrockGunModel model;
    private final Identifier texture;
    @Nullable
    private final LuaAnimationStateMachine<GunAnimationStateContext> stateMachine;

    public GunDisplayInstance(Identifier displayId, GunDisplay display, BedrockGunModel model, Identifier texture,
                              @Nullable LuaAnimationStateMachine<GunAnimationStateContext> stateMachine) {
        this.displayId = displayId;
        this.display = display;
        this.model = model;
        this.texture = texture;
        this.stateMachine = stateMachine;
    }

    public Identifier getDisplayId() {
        return displayId;
    }

    public GunDisplay getDisplay() {
        return display;
    }

    public BedrockGunModel getGunModel() {
        return model;
    }

    public Identifier getModelTexture() {
        return texture;
    }

    @Nullable
    public MuzzleFlash getMuzzleFlash() {
        return display.getMuzzleFlash();
    }

    /** Whether the display file gives no muzzle_flash at all. */
    public boolean omitsMuzzleFlash() {
        return display.getMuzzleFlash() == null;
    }

    @Nullable
    public LuaAnimationStateMachine<GunAnimationStateContext> getAnimationStateMachine() {
        return stateMachine;
    }

    @Nullable
    public List<HitSurfaceParticle> getHitSurfaceParticles() {
        return display.getHitSurfaceParticles();
    }

    /** What a dropped gun shows as a flat card when it has no low-detail model: its slot texture. */
    @Nullable
    public Identifier getMissingLodDropTexture() {
        GunLod lod = display.getGunLod();
        return lod != null && lod.getModelLocation() != null ? null : display.getSlotTexture();
    }
}
