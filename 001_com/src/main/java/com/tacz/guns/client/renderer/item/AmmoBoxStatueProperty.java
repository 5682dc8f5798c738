/*
 * Maps an ammo box stack to a string key for item model selection. A box that is creative for
 * every ammo type is checked before a plain creative box, and the ammo level is used only for
 * non-creative boxes.
 */
package com.tacz.guns.client.renderer.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.IAmmoBox;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The item model select property {@code tacz:ammo_box_statue}: which ammo box a stack is, so the
 * model definition picks its look: {@code all_type_creative}, {@code creative} or {@code level_<n>}.
 */
public record AmmoBoxStatueProperty() implements SelectItemModelProperty<String> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "ammo_box_statue");
    /**
     * The property has no fields, so its codec is a unit; the selected values decode as plain
     * strings.
     */
    public static final SelectItemModelProperty.Type<AmmoBoxStatueProperty, String> TYPE =
            SelectItemModelProperty.Type.create(MapCodec.unit(new AmmoBoxStatueProperty()), Codec.STRING);

    @Override
    public String get(ItemStack stack, ClientLevel level, LivingEntity owner, int seed, ItemDisplayContext displayContext) {
        if (!(stack.getItem() instanceof IAmmoBox box)) {
            // Any stack that is not an ammo box gets "none", so a model definition can still give
            // it a case.
            return "none";
        }
        if (box.isAllTypeCreative(stack)) {
            // This is tested before isCreative, so this key wins if both hold.
            return "all_type_creative";
        }
        // For example, a non-creative box at ammo level 2 gives "level_2".
        return box.isCreative(stack) ? "creative" : "level_" + box.getAmmoLevel(stack);
    }

    @Override
    public SelectItemModelProperty.Type<AmmoBoxStatueProperty, String> type() {
        return TYPE;
    }
}
