package com.belvevik.bertsarmor.client.model;

import com.belvevik.bertsarmor.item.ObjArmorDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** The client side of the OBJ armor items: one armor model per definition, made on first use. */
public final class ObjArmorClientExtensions {
    private static final Map<ObjArmorDefinition, ObjArmorHumanoidModel<HumanoidRenderState>> MODELS = new HashMap<>();

    private ObjArmorClientExtensions() {
    }

    public static synchronized ObjArmorHumanoidModel<HumanoidRenderState> model(ObjArmorDefinition preset) {
        return MODELS.computeIfAbsent(preset, definition -> new ObjArmorHumanoidModel<>(humanoidBones(), definition));
    }

    /** The humanoid bones with their pivots (in pixels) and no cubes: the OBJ pieces are the geometry. */
    private static ModelPart humanoidBones() {
        Map<String, ModelPart> bones = new HashMap<>();
        bones.put("head", new ModelPart(List.of(), Map.of("hat", bone(0.0F, 0.0F))));
        bones.put("body", bone(0.0F, 0.0F));
        bones.put("right_arm", bone(-5.0F, 2.0F));
        bones.put("left_arm", bone(5.0F, 2.0F));
        bones.put("right_leg", bone(-1.9F, 12.0F));
        bones.put("left_leg", bone(1.9F, 12.0F));
        return new ModelPart(List.of(), bones);
    }

    private static ModelPart bone(float x, float y) {
        ModelPart part = new ModelPart(List.of(), Map.of());
        part.setPos(x, y, 0.0F);
        return part;
    }
}
