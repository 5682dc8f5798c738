package com.tacz.guns.client.model;

import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import org.jetbrains.annotations.Nullable;

/**
 * An attachment's bedrock model (also of an attachment variant or a slot adapter): the bone tree,
 * built as a gun's is, and whether it is drawn as a scope or a sight with which lens settings.
 */
public class BedrockAttachmentModel extends BedrockGunModel {
    private boolean isScope;
    private boolean isSight;
    @Nullable
    private ScopeLensConfig scopeLens;

    public BedrockAttachmentModel(BedrockModelPOJO pojo, BedrockVersion version) {
        super(pojo, version);
    }

    public void setIsScope(boolean isScope) {
        this.isScope = isScope;
    }

    public void setIsSight(boolean isSight) {
        this.isSight = isSight;
    }

    public void setScopeLens(@Nullable ScopeLensConfig scopeLens) {
        this.scopeLens = scopeLens;
    }
}
