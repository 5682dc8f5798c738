/*
 * An armor item whose material, durability, ballistic armor class and display name come from
 * BakedArmorStats, looked up by the preset's item id with the constructor's material and class
 * passed along. For stacks that BallisticArmorMath treats as custom ballistic armor, the
 * durability bar and tooltip show armor integrity. Other stacks keep the base Item behaviour.
 * applyMovementPenalty turns the speed penalty from StandaloneArmorConfig into an attribute
 * modifier, and onEquipmentChange uses it to add and remove that modifier on the wearer.
 */
package com.belvevik.bertsarmor.item;

import com.belvevik.bertsarmor.ballistic.BallisticArmorMath;
import com.belvevik.bertsarmor.config.BakedArmorStats;
import com.belvevik.bertsarmor.config.StandaloneArmorConfig;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

public class ObjArmorItem extends Item {
    private final ArmorType armorType;
    private final ObjArmorDefinition preset;
    private final int ballisticArmorClass;

    public ObjArmorItem(ArmorMaterial material, ArmorType armorType, Item.Properties properties, ObjArmorDefinition preset, int ballisticArmorClass) {
        // The properties are completed before the Item constructor receives them. They get the
        // registry id bertsarmor:<preset itemId>, humanoid armor stats for the material
        // BakedArmorStats picks for this id and type, and durability from ModArmorMaterials.
        super(properties.setId(
                        ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("bertsarmor", preset.itemId())))
                .humanoidArmor(BakedArmorStats.materialFor(preset.itemId(), armorType, material), armorType)
                .durability(ModArmorMaterials.durability(preset.itemId(), armorType)));
        this.armorType = armorType;
        this.preset = preset;
        // The stored class is whatever BakedArmorStats returns for this id given the constructor
        // value, and the getter returns that result rather than the raw argument.
        this.ballisticArmorClass = BakedArmorStats.armorClass(preset.itemId(), ballisticArmorClass);
    }

    public ObjArmorDefinition preset() {
        return preset;
    }

    public int ballisticArmorClass() {
        return ballisticArmorClass;
    }

    @Override
    public Component getName(ItemStack stack) {
        return BakedArmorStats.displayName(preset.itemId(), super.getName(stack));
    }

    public ArmorType getType() {
        return armorType;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        if (!BallisticArmorMath.isCustomBallisticArmor(stack)) {
            return super.isBarVisible(stack);
        }

        // The bar shows only while current integrity is below the maximum, so ballistic armor at
        // full integrity shows no bar.
        return BallisticArmorMath.getCurrentArmorIntegrity(stack) < BallisticArmorMath.getMaxArmorIntegrity(stack);
    }

    /**
     * Returns the original unchanged when the penalty is zero or negative. Otherwise it adds a
     * MOVEMENT_SPEED modifier of -penalty with ADD_MULTIPLIED_TOTAL, limited to this piece's slot;
     * a penalty of 0.05 multiplies final speed by 0.95. The modifier id depends only on the armor
     * type, so re-adding it replaces the old one instead of stacking.
     */
    public ItemAttributeModifiers applyMovementPenalty(ItemAttributeModifiers original) {
        double penalty = StandaloneArmorConfig.getMovementSpeedPenalty(this);
        if (penalty <= 0.0D) {
            return original;
        }
        return original.withModifierAdded(
                Attributes.MOVEMENT_SPEED,
                new AttributeModifier(
                        Identifier.fromNamespaceAndPath("bertsarmor", "movement_penalty_" + getType().getName()),
                        -penalty,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                ),
                EquipmentSlotGroup.bySlot(getType().getSlot())
        );
    }

    /**
     * A worn piece slows its wearer: the penalty modifier goes on the wearer's speed as the piece is
     * put on in its slot, and comes off as it is taken off.
     */
    public static void onEquipmentChange(LivingEntity entity, EquipmentSlot slot, ItemStack previous, ItemStack current) {
        // Starting from EMPTY yields only the penalty modifier, so nothing else is removed, and
        // forEach with the changed slot keeps just that slot's modifier; its id matches the one
        // added earlier because it depends only on armor type.
        if (previous.getItem() instanceof ObjArmorItem armor) {
            armor.applyMovementPenalty(ItemAttributeModifiers.EMPTY)
                    .forEach(slot, (attribute, modifier) -> entity.getAttribute(attribute).removeModifier(modifier.id()));
        }
        // Removal runs before adding, so swapping one piece for another of the same type leaves
        // the new piece's penalty in place; addOrUpdateTransientModifier replaces a modifier with
        // the same id and is not saved with the entity.
        if (current.getItem() instanceof ObjArmorItem armor) {
            armor.applyMovementPenalty(ItemAttributeModifiers.EMPTY)
                    .forEach(slot, (attribute, modifier) -> entity.getAttribute(attribute).addOrUpdateTransientModifier(modifier));
        }
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        if (!BallisticArmorMath.isCustomBallisticArmor(stack)) {
            return super.getBarWidth(stack);
        }

        double max = BallisticArmorMath.getMaxArmorIntegrity(stack);
        // A zero or negative maximum gives an empty bar and avoids dividing by zero below.
        if (max <= 0.0D) {
            return 0;
        }

        double current = BallisticArmorMath.getCurrentArmorIntegrity(stack);
        // A piece with no integrity left still gets a 1-pixel bar rather than none.
        if (current <= 0.0D) {
            return 1;
        }

        // The width scales to 13 pixels: current 30 of max 40 gives round(9.75) = 10.
        return Math.round((float) (13.0D * current / max));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        if (!BallisticArmorMath.isCustomBallisticArmor(stack)) {
            return super.getBarColor(stack);
        }

        double max = BallisticArmorMath.getMaxArmorIntegrity(stack);
        // The ratio divided by 3 becomes the hue, so full integrity is hue 1/3 (green), 0.5 is hue
        // 1/6 (yellow) and zero is red, all at full saturation and value.
        float ratio = max <= 0.0D ? 0.0F : (float) (BallisticArmorMath.getCurrentArmorIntegrity(stack) / max);
        return Mth.hsvToRgb(ratio / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, tooltipContext, display, tooltip, type);

        // Two lines are added after the base tooltip: the armor class in gray and the integrity as
        // current and max with one decimal in cyan, so 12.345 shows as 12.3.
        if (BallisticArmorMath.isCustomBallisticArmor(stack)) {
            int armorClass = BallisticArmorMath.getArmorClass(stack);
            double current = BallisticArmorMath.getCurrentArmorIntegrity(stack);
            double max = BallisticArmorMath.getMaxArmorIntegrity(stack);

            tooltip.accept(Component.translatable("tooltip.bertsarmor.armor_class", armorClass)
                    .withStyle(style -> style.withColor(0xAAAAAA)));

            tooltip.accept(Component.translatable(
                            "tooltip.bertsarmor.integrity",
                            String.format("%.1f", current),
                            String.format("%.1f", max)
                    )
                    .withStyle(style -> style.withColor(0x55FFFF)));
        }
    }
}
