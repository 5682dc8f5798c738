// Stand-in for Minecraft's Equippable component: the equipment slot an item is worn in; using the item
// puts it on, and what was worn there comes into the hand.
package net.minecraft.world.item.equipment;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record Equippable(EquipmentSlot slot) {
    public static final com.mojang.serialization.Codec<Equippable> CODEC = com.mojang.serialization.Codec.STRING.xmap(
            name -> new Equippable(EquipmentSlot.valueOf(name.toUpperCase(java.util.Locale.ROOT))), equippable -> equippable.slot().getName());

    public InteractionResult swapWithEquipmentSlot(ItemStack inHand, Player player, InteractionHand hand) {
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(inHand, worn)) {
            return InteractionResult.FAIL;
        }
        player.setItemSlot(slot, inHand.copy());
        player.setItemInHand(hand, worn.copy());
        return InteractionResult.SUCCESS;
    }
}
