/*
 * Builds a drawable bone tree from a bedrock model file. The constructor stores each bone's pivot
 * as an offset from its parent's pivot and each cube's origin as an offset from its own bone's
 * pivot. It then links children to parents and marks illuminated parts down from the roots.
 * applyAnimation resets every node and layers the controller's pose on top. render walks the roots
 * depth first, where a registered functional renderer replaces a node's cubes while its children
 * still draw.
 */
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.client.animation.AnimationController;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A gun's bedrock model: its bone tree by name, the functional renderers that stand in for named
 * nodes (muzzle flash, text, reticles...), and whether the hands are drawn with it. A bone whose name
 * starts with "illuminated", and everything under it, is an illuminated part.
 */
public class BedrockGunModel {
    /**
     * Keeps the bones in file order; a duplicate bone name keeps only the last part built under
     * it.
     */
    private final Map<String, BedrockPart> nodes = new LinkedHashMap<>();
    /**
     * Bones with no parent, or whose parent name matches no node, become roots and start each
     * draw.
     */
    private final List<BedrockPart> roots = new ArrayList<>();
    /**
     * Keyed by node name; each factory is called on every draw to make that node's renderer.
     */
    private final Map<String, Function<BedrockPart, IFunctionalRenderer>> functional = new HashMap<>();
    private boolean renderHand = true;

    public BedrockGunModel(BedrockModelPOJO pojo, BedrockVersion version) {
        // The version picks which geometry section is read; a missing section fails the load with
        // an exception.
        BedrockModelPOJO.GeometryModel geometry = version == BedrockVersion.LEGACY
                ? pojo.getGeometryModelLegacy() : pojo.getGeometryModelNew();
        if (geometry == null) {
            throw new IllegalArgumentException("No " + version + " geometry in the model");
        }
        // Indexes all bones first, so a bone finds its parent's pivot whatever order the file
        // lists them in.
        Map<String, BedrockModelPOJO.Bone> bones = new HashMap<>();
        for (BedrockModelPOJO.Bone bone : geometry.bones()) bones.put(bone.name, bone);
        for (BedrockModelPOJO.Bone bone : geometry.bones()) {
            float[] pivot = vector(bone.pivot);
            // The part's position is its pivot minus its parent's pivot: a pivot of (0,24,0) under
            // a parent at (0,20,0) gives (0,4,0). A root keeps its full pivot.
            float[] parentPivot = bone.parent == null || !bones.containsKey(bone.parent)
                    ? new float[3] : vector(bones.get(bone.parent).pivot);
            float[] rotation = vector(bone.rotation);
            BedrockPart part = new BedrockPart(bone.name, pivot[0] - parentPivot[0], pivot[1] - parentPivot[1],
                    pivot[2] - parentPivot[2], (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]),
                    (float) Math.toRadians(rotation[2]));
            if (bone.cubes != null) {
                for (BedrockModelPOJO.Cube cube : bone.cubes) {
                    float[] origin = vector(cube.origin), size = vector(cube.size);
                    // Only array UVs are read; any other form leaves the UV origin at 0,0.
                    float[] uv = cube.uv != null && cube.uv.isJsonArray()
                            ? new float[]{cube.uv.getAsJsonArray().get(0).getAsFloat(), cube.uv.getAsJsonArray().get(1).getAsFloat()}
                            : new float[2];
                    // A cube's own mirror flag overrides the bone's when it is set.
                    part.getCubes().add(new BedrockCubeBox(new Vector3f(origin[0] - pivot[0], origin[1] - pivot[1], origin[2] - pivot[2]),
                            new Vector3f(size[0], size[1], size[2]), cube.inflate, uv[0], uv[1],
                            cube.mirror != null ? cube.mirror : bone.mirror, geometry.textureWidth(), geometry.textureHeight()));
                }
            }
            nodes.put(bone.name, part);
        }
        // A second pass links children once every part exists, since a child may come before its
        // parent in the file.
        for (BedrockModelPOJO.Bone bone : geometry.bones()) {
            BedrockPart part = nodes.get(bone.name);
            BedrockPart parent = bone.parent == null ? null : nodes.get(bone.parent);
            if (parent != null) parent.addChild(part);
            else roots.add(part);
        }
        roots.forEach(BedrockGunModel::markIlluminated);
    }

    /**
     * The flag is inherited top down, so this must start at the roots for each parent's flag to be
     * set before its children read it.
     */
    private static void markIlluminated(BedrockPart part) {
        BedrockPart parent = part.getParent();
        part.illuminated = part.name.startsWith("illuminated") || parent != null && parent.illuminated;
        part.getChildren().forEach(BedrockGunModel::markIlluminated);
    }

    private static float[] vector(@Nullable float[] values) {
        // A missing or short vector reads as zero, so an absent pivot, rotation, origin or size
        // does not fail the load.
        return values == null || values.length < 3 ? new float[3] : values;
    }

    @Nullable
    public BedrockPart getNode(String name) {
        return nodes.get(name);
    }

    public java.util.Collection<BedrockPart> getNodes() {
        return nodes.values();
    }

    public void setRenderHand(boolean renderHand) {
        this.renderHand = renderHand;
    }

    /** Drops every animation transform: each node back to the pose of the model file. */
    public void cleanAnimationTransform() {
        nodes.values().forEach(BedrockPart::resetPose);
    }

    /**
     * Each node takes the pose of the controller's playing animation: its rotation (degrees) and
     * position (pixels) added to the model file's, its scale set; a node the animation leaves stays
     * as the model file gives it.
     */
    public void applyAnimation(AnimationController controller) {
        // Resetting first keeps animation offsets from piling up frame after frame.
        cleanAnimationTransform();
        controller.pose((name, rotation, position, scale) -> {
            BedrockPart part = nodes.get(name);
            // An animated name with no node is skipped.
            if (part == null) return;
            if (rotation != null) {
                // Rotation adds to the rest pose: 90 degrees on x over a rest of 0.1 rad gives
                // about 1.671 rad.
                part.xRot += (float) Math.toRadians(rotation.x);
                part.yRot += (float) Math.toRadians(rotation.y);
                part.zRot += (float) Math.toRadians(rotation.z);
            }
            if (position != null) {
                part.x += position.x;
                part.y += position.y;
                part.z += position.z;
            }
            if (scale != null) {
                // Scale replaces the current value rather than multiplying it.
                part.xScale = scale.x;
                part.yScale = scale.y;
                part.zScale = scale.z;
            }
        });
    }

    /** The renderer made for the named node at draw time (null: the node draws itself). */
    public void setFunctionalRenderer(String name, Function<BedrockPart, IFunctionalRenderer> renderer) {
        // A second registration under the same name replaces the first.
        functional.put(name, renderer);
    }

    public void render(PoseStack pose, VertexConsumer consumer, ItemDisplayContext context, int light, int overlay) {
        for (BedrockPart root : roots) render(root, pose, consumer, context, light, overlay);
    }

    private void render(BedrockPart part, PoseStack pose, VertexConsumer consumer, ItemDisplayContext context, int light,
                        int overlay) {
        // The factory runs before the visibility check, so it is called even for hidden nodes.
        Function<BedrockPart, IFunctionalRenderer> factory = functional.get(part.name);
        IFunctionalRenderer renderer = factory == null ? null : factory.apply(part);
        // A hidden node skips its cubes, its renderer and all of its children.
        if (!part.visible) return;
        pose.pushPose();
        // The push makes the node's transform apply to it and its children, and the pop undoes it
        // afterwards.
        part.translateAndRotateAndScale(pose);
        if (renderer != null) {
            renderer.render(pose, consumer, context, light, overlay);
        } else {
            // Cubes draw in white at full alpha, so their colour comes from the texture alone.
            part.getCubes().forEach(cube -> cube.compile(pose.last(), consumer, light, overlay, 1, 1, 1, 1));
        }
        // Children draw inside the parent's pose, even when a functional renderer has replaced the
        // parent's cubes.
        for (BedrockPart child : part.getChildren()) render(child, pose, consumer, context, light, overlay);
        pose.popPose();
    }
}
