/*
 * A consumable kit that, over a timed bow-style use, restores one hotbar armor piece to a
 * configured fraction of its maximum. use picks the hotbar ObjArmorItem with the lowest remaining
 * fraction and, on the server, stores its slot in the kit's custom data. onUseTick stops the use
 * if that slot is no longer repairable, and finishUsingItem performs the repair and consumes one
 * kit. Finishing or releasing clears the stored slot. Ballistic armor is measured by integrity,
 * other armor by durability.
 */
package com.belvevik.bertsarmor.item;

import com.belvevik.bertsarmor.ballistic.BallisticArmorMath;
import com.belvevik.bertsarmor.config.BertsArmorConfig;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class FieldArmorRepairKitItem extends Item {
    private static final String TARGET_HOTBAR_SLOT_TAG = "BertsArmorRepairTargetHotbarSlot";
    private static final int HOTBAR_SLOT_COUNT = 9;

    public FieldArmorRepairKitItem(Properties properties) {
        super(properties.setId(ResourceKey.create(
                Registries.ITEM,
                Identifier.fromNamespaceAndPath("bertsarmor", "field_armor_repair_kit")
        )));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int targetSlot = findRepairTarget(player);

        if (targetSlot < 0) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("item.bertsarmor.field_armor_repair_kit.no_target"));
            }

            return InteractionResult.FAIL;
        }

        // Only the server writes the target. The client still starts the use so the animation
        // plays, and every later step that reads the slot runs server-side.
        if (!level.isClientSide()) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(TARGET_HOTBAR_SLOT_TAG, targetSlot));
        }

        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide() && entity instanceof Player player) {
            int targetSlot = readTargetSlot(stack);

            // Creative players keep the kit. A failed repair, such as when the piece was moved out
            // or is already at the cap, also consumes nothing.
            if (targetSlot >= 0 && repairSlot(player, targetSlot) && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }

            clearTarget(stack);
        }

        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!level.isClientSide()) {
            clearTarget(stack);
        }

        return false;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!level.isClientSide() && entity instanceof Player player) {
            int targetSlot = readTargetSlot(stack);

            // Checked every tick so that swapping or repairing the target mid-use ends the
            // animation instead of finishing on the wrong item.
            if (targetSlot < 0 || !canRepair(player.getInventory().getItem(targetSlot))) {
                player.stopUsingItem();
            }
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return BertsArmorConfig.FIELD_REPAIR_USE_TICKS.get();
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    public static void cancelIfRepairing(Player player) {
        if (player == null) {
            return;
        }

        ItemStack useItem = player.getUseItem();

        if (!useItem.isEmpty() && useItem.getItem() instanceof FieldArmorRepairKitItem) {
            player.stopUsingItem();
        }
    }

    /**
     * Scans hotbar slots 0 to 8 and returns the repairable slot with the lowest current/max
     * fraction, or -1 if there is none. Ties keep the lower slot because the comparison is strict;
     * for example, slots 2 and 5 both at 0.4 give 2. A maximum of zero or less counts as fully
     * intact (1.0).
     */
    public static int findRepairTarget(Player player) {
        int bestSlot = -1;
        double lowestPercent = Double.MAX_VALUE;

        for (int slot = 0; slot < HOTBAR_SLOT_COUNT; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);

            if (!canRepair(stack)) {
                continue;
            }

            double max = repairMaximum(stack);
            double current = repairCurrent(stack);
            double percent = max <= 0.0D ? 1.0D : current / max;

            if (percent < lowestPercent) {
                lowestPercent = percent;
                bestSlot = slot;
            }
        }

        return bestSlot;
    }

    private static boolean canRepair(ItemStack stack) {
        // Because && binds tighter than ||, a stack qualifies only as an ObjArmorItem that is
        // either custom ballistic armor or damageable.
        if (!(stack.getItem() instanceof ObjArmorItem)
                || !BallisticArmorMath.isCustomBallisticArmor(stack) && !stack.isDamageableItem()) {
            return false;
        }

        double max = repairMaximum(stack);
        // Example: a maximum of 100 and a cap percent of 0.8 give a cap of 80, so a piece at 80 or
        // more is not repairable while one at 50 is.
        double cap = max * BertsArmorConfig.FIELD_REPAIR_CAP_PERCENT.get();
        return repairCurrent(stack) < cap;
    }

    private static boolean repairSlot(Player player, int targetSlot) {
        ItemStack armor = player.getInventory().getItem(targetSlot);

        if (!canRepair(armor)) {
            return false;
        }

        double max = repairMaximum(armor);
        double cap = max * BertsArmorConfig.FIELD_REPAIR_CAP_PERCENT.get();
        // The value is set to the cap rather than added to, so one kit lifts the piece exactly to
        // the cap.
        setRepairCurrent(armor, cap);
        player.getInventory().setChanged();
        return true;
    }

    private static double repairMaximum(ItemStack stack) {
        return BallisticArmorMath.isCustomBallisticArmor(stack)
                ? BallisticArmorMath.getMaxArmorIntegrity(stack)
                : stack.getMaxDamage();
    }

    private static double repairCurrent(ItemStack stack) {
        return BallisticArmorMath.isCustomBallisticArmor(stack)
                ? BallisticArmorMath.getCurrentArmorIntegrity(stack)
                : stack.getMaxDamage() - stack.getDamageValue();
    }

    private static void setRepairCurrent(ItemStack stack, double value) {
        if (BallisticArmorMath.isCustomBallisticArmor(stack)) {
            BallisticArmorMath.setCurrentArmorIntegrity(stack, value);
        } else {
            // Converts remaining durability back to damage. For example, max damage 250 and a cap
            // of 199.5 give ceil 200 and damage 50. The ceil rounds a fractional cap up before
            // subtracting, and the result is clamped at zero.
            stack.setDamageValue(Math.max(0, stack.getMaxDamage() - (int) Math.ceil(value)));
        }
    }

    private static int readTargetSlot(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if (tag == null || !tag.contains(TARGET_HOTBAR_SLOT_TAG)) {
            return -1;
        }

        int slot = tag.getIntOr(TARGET_HOTBAR_SLOT_TAG, -1);
        // Out-of-range stored values are treated as no target, so callers never index outside the
        // hotbar.
        return slot >= 0 && slot < HOTBAR_SLOT_COUNT ? slot : -1;
    }

    private static void clearTarget(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if (tag != null) {
            tag.remove(TARGET_HOTBAR_SLOT_TAG);
            // The tag is written back because copyTag returns a copy, so removing the key from it
            // alone would not change the stack.
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
