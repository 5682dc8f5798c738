/*
 * Throws a stun grenade on right-click: the server looks up the stack's throwable data in the
 * server's index, spawns a StunGrenadeEntity carrying it, and uses up one item.
 */
package me.melnerex.lrtactical.item;

import me.melnerex.lrtactical.entity.StunGrenadeEntity;
import me.melnerex.lrtactical.init.ModCustomTypes;
import me.melnerex.lrtactical.resource.CommonAssetsManager;
import me.melnerex.lrtactical.resource.index.ThrowableIndex;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Thrown on use: the stack's throwable entry (THROWABLE_ID) gives fuse, radius and stun; without one the defaults hold. */
public class StunGrenadeItem extends Item {
    public StunGrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server spawns the entity and shrinks the stack, so each happens once.
        if (!level.isClientSide()) {
            ThrowableIndex throwable = CommonAssetsManager.get().getThrowableIndexManager().getData(stack.get(ModCustomTypes.THROWABLE_ID));
            // getData gives null for a stack without an id, or with an id no pack defines; a fresh
            // ThrowableIndex then supplies the field defaults.
            level.addFreshEntity(new StunGrenadeEntity(level, player, throwable != null ? throwable : new ThrowableIndex()));
            if (!player.isCreative()) {
                stack.shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
