/*
 * Builds a gun model rig and its texture from a gun display, as either the high-detail model or
 * its LOD variant. The LOD path returns null when any LOD input is missing, while the high-detail
 * path falls back to the LOD model and throws when nothing usable remains. The geometry version
 * comes from the model POJO, the rig class from the poly-mesh check or the display's model type,
 * and the external flag strips hand rendering, animation transforms and text-show parts.
 */
package com.tacz.guns.client.resource;

import cn.syvenia.tacz.compat.meshloader.core.PolyMeshSupport;
import cn.syvenia.tacz.compat.meshloader.model.TaczPolyMeshGunModel;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.client.other.GunModelTypeManager;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.display.gun.GunDisplay;
import com.tacz.guns.client.resource.pojo.display.gun.GunLod;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import net.minecraft.resources.Identifier;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

final class GunRigBaker {
    private GunRigBaker() {
    }

    @Nullable
    static Pair<BedrockGunModel, Identifier> bake(GunDisplay display, boolean lod, boolean external) {
        GunLod low = display.getGunLod();
        // For LOD, a missing LOD entry, model path or texture means no rig rather than an error.
        if (lod && (low == null || low.getModelLocation() == null || low.getModelTexture() == null)) return null;

        Identifier id = lod ? low.getModelLocation() : display.getModelLocation();
        Identifier texture = lod ? low.getModelTexture() : display.getModelTexture();
        BedrockModelPOJO pojo = id == null ? null : ClientAssetsManager.INSTANCE.getBedrockModelPOJO(id);
        if (lod && pojo == null) return null;

        // Fall back to the LOD model when the high-detail one is missing
        if (!lod && pojo == null && low != null && low.getModelLocation() != null) {
            GunMod.LOGGER.warn("Missing high-detail model {}; trying {}", id, low.getModelLocation());
            id = low.getModelLocation();
            pojo = ClientAssetsManager.INSTANCE.getBedrockModelPOJO(id);
            // The LOD texture replaces the high-detail one only when set; otherwise the
            // high-detail texture stays, even if null.
            if (low.getModelTexture() != null) texture = low.getModelTexture();
        }
        if (pojo == null || texture == null) throw new IllegalArgumentException("Missing model or texture for " + id);

        BedrockVersion version;
        // A version counts only if its matching geometry is present, and legacy is tried first.
        if (BedrockVersion.isLegacyVersion(pojo) && pojo.getGeometryModelLegacy() != null) version = BedrockVersion.LEGACY;
        else if (BedrockVersion.isNewVersion(pojo) && pojo.getGeometryModelNew() != null) version = BedrockVersion.NEW;
        else throw new IllegalArgumentException("No supported geometry in " + id);

        BedrockGunModel rig;
        if (lod) {
            rig = PolyMeshSupport.hasGeoModel(id) ? new TaczPolyMeshGunModel(pojo, version) : new BedrockGunModel(pojo, version);
        } else {
            // The constructor registered for the display's model type builds the rig, and its
            // result is cast, so it must produce a BedrockGunModel.
            rig = (BedrockGunModel) GunModelTypeManager.getModelInstanceConstructor(display.getModelType()).apply(pojo, version);
        }
        // Poly-mesh rigs draw with the chosen texture and load mesh data from the geo path derived
        // from the model id.
        if (rig instanceof TaczPolyMeshGunModel mesh) {
            mesh.setOverrideTexture(texture);
            mesh.loadPolyMesh(PolyMeshSupport.toGeoPath(id));
        }
        if (external) {
            // External rigs hide the hand, clear animation transforms, and give each text-show
            // part a renderer that sets it invisible and returns null.
            rig.setRenderHand(false);
            rig.cleanAnimationTransform();
            if (display.getTextShows() != null) {
                display.getTextShows().keySet().forEach(name -> rig.setFunctionalRenderer(name, part -> {
                    part.visible = false;
                    return null;
                }));
            }
        }
        return Pair.of(rig, texture);
    }
}
