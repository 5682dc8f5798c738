package com.tacz.guns.client.resource;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * The bedrock models the mod ships itself (assets/tacz/bedrock_models, read with the gun packs'
 * models on each client reload), made once per loaded file.
 */
public final class InternalAssetLoader {
    public static final Identifier STATUE_MODEL_LOCATION = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "statue");
    public static final Identifier STATUE_TEXTURE_LOCATION = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "textures/block/statue.png");
    /** The model made from each file, kept while the file loaded is the same. */
    private static final Map<Identifier, Map.Entry<BedrockModelPOJO, BedrockGunModel>> MODELS = new ConcurrentHashMap<>();

    private InternalAssetLoader() {
    }

    public static Optional<BedrockGunModel> getBedrockModel(Identifier id) {
        BedrockModelPOJO pojo = ClientAssetsManager.INSTANCE.getBedrockModelPOJO(id);
        if (pojo == null) {
            return Optional.empty();
        }
        return Optional.of(MODELS.compute(id, (key, made) -> made != null && made.getKey() == pojo ? made
                : Map.entry(pojo, new BedrockGunModel(pojo, BedrockVersion.isLegacyVersion(pojo) ? BedrockVersion.LEGACY : BedrockVersion.NEW)))
                .getValue());
    }
}
