package com.tacz.guns.client.model;

import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.render.scope.ScopeNodeSet;
import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An attachment's bedrock model (also of an attachment variant or a slot adapter): the bone tree,
 * built as a gun's is, and whether it is drawn as a scope or a sight with which lens settings. The
 * lens outline of a scope is the cubes of its scope_lens node; its reticle is the etched_reticle node
 * (drawn only inside the scope mask) and the illuminated parts.
 */
public class BedrockAttachmentModel extends BedrockGunModel {
    public static final String SCOPE_LENS = "scope_lens";
    public static final String ETCHED_RETICLE = "etched_reticle";
    private final ScopeNodeSet scopeNodes;
    private boolean isScope;
    private boolean isSight;
    @Nullable
    private ScopeLensConfig scopeLens;

    public BedrockAttachmentModel(BedrockModelPOJO pojo, BedrockVersion version) {
        super(pojo, version);
        BedrockPart etched = getNode(ETCHED_RETICLE);
        scopeNodes = new ScopeNodeSet(etched == null ? List.of() : List.of(etched),
                getNodes().stream().filter(part -> part.illuminated).toList());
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

    public boolean isScope() {
        return isScope;
    }

    public boolean isSight() {
        return isSight;
    }

    @Nullable
    public ScopeLensConfig getScopeLens() {
        return scopeLens;
    }

    public ScopeNodeSet getScopeNodes() {
        return scopeNodes;
    }
}
