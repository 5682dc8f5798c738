/*
 * Registers the "tacz:dynamic" item model type. Baking any definition of that type yields the one
 * stateless instance. On update a stack gets a dropped-gun sprite layer when DroppedGunSprite
 * picks one. Otherwise it gets a special-model layer whose Builtin record hands the stack and
 * display context to the item's registered dynamic renderer. Both layer kinds report the unit cube
 * as their bounds.
 */
package com.tacz.guns.client.renderer.item;

import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.tacz.guns.GunMod;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The item model type {@code tacz:dynamic}: the stack is drawn by its item's builtin renderer, or, for
 * a far dropped gun, as a sprite card.
 */
public final class TaczDynamicItemModel implements ItemModel {
    public static final Identifier ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "dynamic");
    /**
     * The model keeps no state, so every bake returns this same object.
     */
    private static final TaczDynamicItemModel INSTANCE = new TaczDynamicItemModel();
    /**
     * A unit codec: a "tacz:dynamic" definition carries no fields.
     */
    private static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

    private TaczDynamicItemModel() {
    }

    public static void registerType() {
        // Without this entry, item model definitions that name "tacz:dynamic" have no codec to
        // decode with.
        ItemModels.ID_MAPPER.put(ID, CODEC);
    }

    /** The model's bounds: the unit item box. */
    public static void visitExtents(Consumer<Vector3fc> output) {
        for (int corner = 0; corner < 8; corner++) {
            // The three low bits of the index select x, y and z. For example, corner 5 (binary
            // 101) gives (1, 0, 1), so the eight indices cover every corner of the 0..1 cube.
            output.accept(new Vector3f(corner & 1, corner >> 1 & 1, corner >> 2 & 1));
        }
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                       ClientLevel level, ItemOwner owner, int seed) {
        // A selected sprite takes priority: the stack then never reaches its builtin renderer.
        Identifier sprite = DroppedGunSprite.select(stack, displayContext, owner);
        if (sprite != null) {
            output.newLayer().setupSpecialModel(DroppedGunSprite.INSTANCE, sprite);
            return;
        }
        BuiltinItemRendererRegistry.DynamicItemRenderer renderer = BuiltinItemRendererRegistry.INSTANCE.get(stack.getItem());
        // An item with no registered dynamic renderer gets no layer, so nothing is drawn for it.
        if (renderer != null) {
            // The layer keeps a copy, so later changes to the live stack do not alter what this
            // frame draws.
            output.newLayer().setupSpecialModel(new Builtin(renderer, displayContext), stack.copy());
        }
    }

    /**
     * The special-model submit call carries no display context, so the context captured at update
     * travels with the renderer in this record.
     */
    private record Builtin(BuiltinItemRendererRegistry.DynamicItemRenderer renderer, ItemDisplayContext context)
            implements SpecialModelRenderer<ItemStack> {
        @Override
        public void submit(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
            renderer.submit(stack, context, pose, collector, light, overlay);
        }

        @Override
        public void getExtents(Consumer<Vector3fc> output) {
            visitExtents(output);
        }

        @Override
        public ItemStack extractArgument(ItemStack stack) {
            // The stack passed in is already the copy made in update, so it is handed on
            // unchanged.
            return stack;
        }
    }

    public static final class Unbaked implements ItemModel.Unbaked {
        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public ItemModel bake() {
            // Returns the shared instance instead of building a new model.
            return INSTANCE;
        }
    }
}
