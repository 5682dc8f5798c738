package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The client's view of one attachment once its display is loaded: its common index and how far it
 * moves the gun's muzzle along the barrel (model pixels), which the muzzle effects follow.
 */
public class ClientAttachmentIndex {
    /** The attachment models loaded so far, by model id, for the assets of one client reload. */
    private static final Map<Identifier, BedrockAttachmentModel> MODELS = new HashMap<>();
    private static long modelsVersion = -1;
    private final CommonAttachmentIndex index;
    private final float muzzleFlashOffset;

    public ClientAttachmentIndex(CommonAttachmentIndex index, float muzzleFlashOffset) {
        this.index = index;
        this.muzzleFlashOffset = Float.isFinite(muzzleFlashOffset) ? muzzleFlashOffset : 0.0F;
    }

    public CommonAttachmentIndex getCommonIndex() {
        return index;
    }

    public float getMuzzleFlashOffset() {
        return muzzleFlashOffset;
    }

    /**
     * The attachment model of a model id, built once per client reload from its bedrock file (legacy
     * geometry first, as for guns); null when there is no such file.
     */
    @Nullable
    public static synchronized BedrockAttachmentModel getOrLoadAttachmentModel(@Nullable Identifier modelId) {
        long version = ClientAssetsManager.INSTANCE.getPackInfoReloadVersion();
        if (version != modelsVersion) {
            MODELS.clear();
            modelsVersion = version;
        }
        if (modelId == null) return null;
        BedrockAttachmentModel cached = MODELS.get(modelId);
        if (cached != null) return cached;
        BedrockModelPOJO pojo = ClientAssetsManager.INSTANCE.getBedrockModelPOJO(modelId);
        if (pojo == null) return null;
        BedrockVersion bedrockVersion;
        if (BedrockVersion.isLegacyVersion(pojo) && pojo.getGeometryModelLegacy() != null) bedrockVersion = BedrockVersion.LEGACY;
        else if (BedrockVersion.isNewVersion(pojo) && pojo.getGeometryModelNew() != null) bedrockVersion = BedrockVersion.NEW;
        else throw new IllegalArgumentException("No supported geometry in " + modelId);
        BedrockAttachmentModel model = new BedrockAttachmentModel(pojo, bedrockVersion);
        MODELS.put(modelId, model);
        return model;
    }
}
