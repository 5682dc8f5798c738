package com.tacz.guns.client.render.scope;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

/** The reticle parts of a scope model: etched divisions and illuminated marks. */
public record ScopeNodeSet(List<BedrockPart> etchedReticle, List<BedrockPart> illuminatedReticle) {
}
