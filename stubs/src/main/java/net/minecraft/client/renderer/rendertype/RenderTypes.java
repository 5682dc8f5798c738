// Stand-in for Minecraft's RenderTypes: the game's render types, one instance per texture and flags.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<List<Object>, RenderType> CACHE = new HashMap<>();

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return entityCutout(texture, true);
    }

    public static RenderType entityCutout(Identifier texture, boolean outline) {
        return CACHE.computeIfAbsent(List.of("entity_cutout", texture, outline), key -> RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", texture).useLightmap()
                        .useOverlay().affectsCrumbling()
                        .setOutline(outline ? RenderSetup.OutlineProperty.AFFECTS_OUTLINE : RenderSetup.OutlineProperty.NONE)
                        .createRenderSetup()));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return entityTranslucent(texture, true);
    }

    public static RenderType entityTranslucent(Identifier texture, boolean outline) {
        return CACHE.computeIfAbsent(List.of("entity_translucent", texture, outline), key -> RenderType.create(
                "entity_translucent", RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", texture)
                        .useLightmap().useOverlay().affectsCrumbling().sortOnUpload()
                        .setOitPipelines(RenderPipelines.OIT_ENTITY)
                        .setOutline(outline ? RenderSetup.OutlineProperty.AFFECTS_OUTLINE : RenderSetup.OutlineProperty.NONE)
                        .createRenderSetup()));
    }

    public static RenderType energySwirl(Identifier texture, float u, float v) {
        // The u and v offsets here only key the cache: this stub's OffsetTextureTransform ignores
        // them, so nothing scrolls the texture. In the game, the offset transform moves the swirl
        // texture by u and v.
        return CACHE.computeIfAbsent(List.of("energy_swirl", texture, u, v), key -> RenderType.create("energy_swirl",
                RenderSetup.builder(RenderPipelines.ENERGY_SWIRL).withTexture("Sampler0", texture).useLightmap()
                        .useOverlay().sortOnUpload()
                        .setTextureTransform(new TextureTransform.OffsetTextureTransform(u, v)).createRenderSetup()));
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return CACHE.computeIfAbsent(List.of("armor_cutout_no_cull", texture), key -> RenderType.create("armor_cutout_no_cull",
                RenderSetup.builder(RenderPipelines.ARMOR_CUTOUT_NO_CULL).withTexture("Sampler0", texture).useLightmap()
                        .useOverlay().affectsCrumbling().setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                        .createRenderSetup()));
    }

    public static RenderType armorEntityGlint() {
        return CACHE.computeIfAbsent(List.of("armor_entity_glint"), key -> RenderType.create("armor_entity_glint",
                RenderSetup.builder(RenderPipelines.GLINT)
                        .withTexture("Sampler0", Identifier.withDefaultNamespace("textures/misc/enchanted_glint_armor.png"))
                        .createRenderSetup()));
    }

    public static RenderType lines() {
        return CACHE.computeIfAbsent(List.of("lines"), key -> RenderType.create("lines",
                RenderSetup.builder(RenderPipelines.LINES).createRenderSetup()));
    }
}
