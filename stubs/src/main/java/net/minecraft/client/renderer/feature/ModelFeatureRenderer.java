// Stand-in for Minecraft's ModelFeatureRenderer: the feature renderer of submitted models, with the
// storage submits are added to and the submit record.
package net.minecraft.client.renderer.feature;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class ModelFeatureRenderer {
    public static final FeatureRendererType<Submit<?>> TYPE = FeatureRendererType.create("Model");

    protected void buildGroup(FeatureFrameContext context, List<Submit<?>> group) {
    }

    public void executeGroup(FeatureFrameContext context, int index, List<Submit<?>> group, boolean translucent) {
    }

    public void finishExecute(FeatureFrameContext context) {
    }

    /** How far a block breaking is, drawn over it. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }

    /** A model submitted with its state, pose, light, overlay and tint. */
    public record Submit<S>(RenderType renderType, PoseStack.Pose pose, Model<? super S> model, S state,
                            int lightCoords, int overlayCoords, int tintedColor, TextureAtlasSprite uvMapping,
                            PoseStack.Pose sheetedDecalPose) implements SubmitNodeStorage.ModelSubmit<S> {
        public TextureAtlasSprite sprite() {
            return uvMapping;
        }

        /** The feature renderer this submit goes to. */
        public FeatureRendererType<?> featureType() {
            return TYPE;
        }
    }

    /** Where one order layer's model submits are added. */
    public static class Storage {
        private final SubmitNodeStorage.SubmitNodeCollection collection;

        public Storage(SubmitNodeStorage.SubmitNodeCollection collection) {
            this.collection = collection;
        }

        public void add(RenderType type, SubmitNodeStorage.ModelSubmit<?> node) {
            (type.sortOnUpload() ? collection.translucent : collection.solid).submit(node);
        }
    }
}
