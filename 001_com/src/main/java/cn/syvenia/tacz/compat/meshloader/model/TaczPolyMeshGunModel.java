package cn.syvenia.tacz.compat.meshloader.model;

import cn.syvenia.tacz.compat.meshloader.core.PolyMeshSupport;

import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A gun model whose body is a polygon mesh drawn on the GPU; the bedrock bones still give its nodes. */
public class TaczPolyMeshGunModel extends BedrockGunModel {
    @Nullable
    private PolyMeshSupport.PolyMesh mesh;
    @Nullable
    private Identifier overrideTexture;

    public TaczPolyMeshGunModel(BedrockModelPOJO pojo, BedrockVersion version) {
        super(pojo, version);
    }

    public void setOverrideTexture(Identifier texture) {
        this.overrideTexture = texture;
    }

    public void loadPolyMesh(Identifier geoPath) {
        this.mesh = PolyMeshSupport.get(geoPath);
    }

    @Nullable
    public PolyMeshSupport.PolyMesh getMesh() {
        return mesh;
    }
}
