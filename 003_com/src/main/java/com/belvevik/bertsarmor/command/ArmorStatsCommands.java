package com.belvevik.bertsarmor.command;

import com.belvevik.bertsarmor.ballistic.BallisticArmorMath;
import com.belvevik.bertsarmor.config.StandaloneArmorConfig;
import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** /bertsarmor stats: the stats of the armor the player holds in the main hand and wears. */
public final class ArmorStatsCommands {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ArmorStatsCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("bertsarmor").then(Commands.literal("stats").executes(context -> {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.getPlayerOrException();
            int shown = 0;
            for (EquipmentSlot slot : SLOTS) {
                ItemStack stack = player.getItemBySlot(slot);
                if (stack.getItem() instanceof ObjArmorItem item) {
                    Component line = Component.literal(describe(slot, stack, item));
                    source.sendSuccess(() -> line, false);
                    shown++;
                }
            }
            if (shown == 0) {
                source.sendFailure(Component.literal("No Bert's armor held or worn."));
            }
            return shown;
        })));
    }

    private static String describe(EquipmentSlot slot, ItemStack stack, ObjArmorItem item) {
        String line = String.format(Locale.ROOT, "%s %s: class %d, movement penalty %.3f, durability burn x%.2f",
                slot.getName(), stack.getHoverName().getString(), BallisticArmorMath.getArmorClass(stack),
                StandaloneArmorConfig.getMovementSpeedPenalty(item), StandaloneArmorConfig.getDurabilityBurnMultiplier(stack));
        if (BallisticArmorMath.isCustomBallisticArmor(stack)) {
            line += String.format(Locale.ROOT, ", integrity %.1f/%.1f",
                    BallisticArmorMath.getCurrentArmorIntegrity(stack), BallisticArmorMath.getMaxArmorIntegrity(stack));
        }
        return line;
    }
}
