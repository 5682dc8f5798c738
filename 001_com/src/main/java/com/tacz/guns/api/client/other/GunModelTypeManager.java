/*
 * Maps a gun display's model type string to the constructor that builds its Bedrock gun model from
 * the model data and format version, falling back to the default type's constructor.
 */
package com.tacz.guns.api.client.other;

import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/** Gun model classes by the "model_type" a gun display names; unknown types get the plain model. */
public final class GunModelTypeManager {
    private static final String DEFAULT = "default";
    private static final Map<String, BiFunction<BedrockModelPOJO, BedrockVersion, ? extends BedrockGunModel>> TYPES = new HashMap<>();

    static {
        TYPES.put(DEFAULT, BedrockGunModel::new);
    }

    private GunModelTypeManager() {
    }

    public static BiFunction<BedrockModelPOJO, BedrockVersion, ? extends BedrockGunModel> getModelInstanceConstructor(String type) {
        // A null type is read as the default, and an unregistered type also gets the default
        // constructor, so the result is never null while the default entry exists.
        return TYPES.getOrDefault(type == null ? DEFAULT : type, TYPES.get(DEFAULT));
    }
}
