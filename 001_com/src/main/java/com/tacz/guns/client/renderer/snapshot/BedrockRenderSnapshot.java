package com.tacz.guns.client.renderer.snapshot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemDisplayContext;

/**
 * The cubes of a part's subtree captured with their poses, light and colour, to be drawn later (for
 * instance through the scope mask). Each cube remembers whether its part is illuminated.
 */
public final class BedrockRenderSnapshot {
    /** One captured cube. */
    public record Entry(PoseStack.Pose pose, BedrockCube cube, boolean illuminated) {
    }

    private final List<Entry> entries;
    private final ItemDisplayContext context;
    private final int light, overlay;
    private final float red, green, blue, alpha;

    private BedrockRenderSnapshot(List<Entry> entries, ItemDisplayContext context, int light, int overlay, float red,
                                  float green, float blue, float alpha) {
        this.entries = List.copyOf(entries);
        this.context = context;
        this.light = light;
        this.overlay = overlay;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** Captures the part's cubes at the pose's current transform (the part's own), and its visible children. */
    public static BedrockRenderSnapshot captureSubtree(BedrockPart part, PoseStack pose, ItemDisplayContext context,
                                                       int light, int overlay, float red, float green, float blue,
                                                       float alpha) {
        List<Entry> entries = new ArrayList<>();
        collect(part, pose, entries, false);
        return new BedrockRenderSnapshot(entries, context, light, overlay, red, green, blue, alpha);
    }

    private static void collect(BedrockPart part, PoseStack pose, List<Entry> entries, boolean applyTransform) {
        if (!part.visible) return;
        pose.pushPose();
        if (applyTransform) part.translateAndRotateAndScale(pose);
        for (BedrockCube cube : part.getCubes()) entries.add(new Entry(pose.last().copy(), cube, part.illuminated));
        for (BedrockPart child : part.getChildren()) collect(child, pose, entries, true);
        pose.popPose();
    }

    public BedrockRenderSnapshot filterCubes(Predicate<BedrockCube> keep) {
        return new BedrockRenderSnapshot(entries.stream().filter(e -> keep.test(e.cube())).toList(), context, light,
                overlay, red, green, blue, alpha);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Hands on the plain cubes and the illuminated ones as separate snapshots (empty layers are skipped). */
    public void submitLayers(BiConsumer<BedrockRenderSnapshot, Boolean> submit) {
        for (boolean illuminated : new boolean[]{false, true}) {
            List<Entry> layer = entries.stream().filter(e -> e.illuminated() == illuminated).toList();
            if (!layer.isEmpty()) {
                submit.accept(new BedrockRenderSnapshot(layer, context, light, overlay, red, green, blue, alpha), illuminated);
            }
        }
    }

    public void render(VertexConsumer consumer, int light) {
        for (Entry entry : entries) entry.cube().compile(entry.pose(), consumer, light, overlay, red, green, blue, alpha);
    }
}
