// Stand-in for Minecraft's FeatureFrameContext: the per-frame state feature renderers share.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureFrameContext {
    private final SubmitNodeStorage storage;

    public FeatureFrameContext(SubmitNodeStorage storage) {
        this.storage = storage;
    }

    public SubmitNodeStorage storage() {
        return storage;
    }
}
