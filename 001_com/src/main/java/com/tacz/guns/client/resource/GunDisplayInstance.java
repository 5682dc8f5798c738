package com.tacz.guns.client.resource;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.statemachine.LuaAnimationStateMachine;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;
import com.tacz.guns.client.resource.pojo.display.gun.GunDisplay;
import com.tacz.guns.client.resource.pojo.display.gun.GunLod;
import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

/** A gun display ready to draw: its file, baked model and texture, and animation state machine. */
public class GunDisplayInstance {
    private final Identifier displayId;
    private final GunDisplay display;
    private final BedrockGunModel model;
    private final Identifier texture;
    @Nullable
    private final LuaAnimationStateMachine<GunAnimationStateContext> stateMachine;
    /** The rig without hands and texts, and the low-detail one; each baked once, off the game thread, while this display is current. */
    private final DisplayBake<Pair<BedrockGunModel, Identifier>> externalRig, lodRig;

    public GunDisplayInstance(Identifier displayId, GunDisplay display, BedrockGunModel model, Identifier texture,
                              @Nullable LuaAnimationStateMachine<GunAnimationStateContext> stateMachine) {
        this.displayId = displayId;
        this.display = display;
        this.model = model;
        this.texture = texture;
        this.stateMachine = stateMachine;
        this.externalRig = rigBake(false, true);
        this.lodRig = rigBake(true, false);
    }

    private DisplayBake<Pair<BedrockGunModel, Identifier>> rigBake(boolean lod, boolean external) {
        return new DisplayBake<>(ClientAssetLoadDispatcher.executor(), () -> ClientIndexManager.getGunDisplay(displayId) == this,
                () -> GunRigBaker.bake(display, lod, external),
                e -> GunMod.LOGGER.error("Failed to bake the {} rig of gun display {}: {}", lod ? "LOD" : "external", displayId, e.getMessage()));
    }

    /**
     * The rig and texture drawn where the gun is not the first-person viewmodel: the LOD where the
     * display has one, else the external rig. Null while they are being baked.
     */
    @Nullable
    public Pair<BedrockGunModel, Identifier> getExternalRig() {
        return lodRig.preferOver(externalRig);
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

    /** Starts the clip of that trigger in the animation state machine of the gun's display, if it has one. */
    public static void triggerAnimation(ItemStack gun, String trigger) {
        TimelessAPI.getGunDisplay(gun).map(GunDisplayInstance::getAnimationStateMachine)
                .ifPresent(stateMachine -> stateMachine.trigger(trigger));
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
