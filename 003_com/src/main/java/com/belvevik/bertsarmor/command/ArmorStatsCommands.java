/*
 * Registers /bertsarmor stats, which looks at the main hand and the four armor slots of the player
 * running it and sends one chat line for each slot holding an ObjArmorItem. Each line gathers
 * armor class from the ballistic math and the movement speed penalty and durability burn
 * multiplier from the server config, with current and maximum integrity appended for custom
 * ballistic armor. When no slot matches, a failure message is sent instead.
 */
package com.belvevik.bertsarmor.command;

import com.belvevik.bertsarmor.ballistic.BallisticArmorMath;
import com.belvevik.bertsarmor.config.StandaloneArmorConfig;
import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** /bertsarmor stats: the stats of the armor the player holds in the main hand and wears. */
public final class ArmorStatsCommands {
    /**
     * Lines appear in this order, main hand first; any slot not listed here, such as the off hand,
     * is never checked.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ArmorStatsCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("bertsarmor").then(Commands.literal("stats").executes(context -> {
            CommandSourceStack source = context.getSource();
            // Throws for a source that is not a player, such as the server console, so the command
            // fails before any slot is read.
            ServerPlayer player = source.getPlayerOrException();
            int shown = 0;
            for (EquipmentSlot slot : SLOTS) {
                ItemStack stack = player.getItemBySlot(slot);
                if (stack.getItem() instanceof ObjArmorItem item) {
                    Component line = describe(slot, stack, item);
                    // The false argument keeps the line from being broadcast to other operators.
                    source.sendSuccess(() -> line, false);
                    shown++;
                }
            }
            if (shown == 0) {
                source.sendFailure(Component.translatable("commands.bertsarmor.stats.none"));
            }
            // The command result is the number of lines sent, for example 2 for a worn helmet and
            // vest, and 0 after the failure message.
            return shown;
        })));
    }

    private static Component describe(EquipmentSlot slot, ItemStack stack, ObjArmorItem item) {
        // Locale.ROOT keeps a dot as the decimal mark on every system; a penalty of 0.06 prints as
        // 0.060 and a multiplier of 1 as 1.00.
        MutableComponent line = Component.translatable("commands.bertsarmor.stats.piece",
                slot.getName(), stack.getHoverName(), BallisticArmorMath.getArmorClass(stack),
                String.format(Locale.ROOT, "%.3f", StandaloneArmorConfig.getMovementSpeedPenalty(item)),
                String.format(Locale.ROOT, "%.2f", StandaloneArmorConfig.getDurabilityBurnMultiplier(stack)));
        if (BallisticArmorMath.isCustomBallisticArmor(stack)) {
            line.append(Component.translatable("commands.bertsarmor.stats.integrity",
                    String.format(Locale.ROOT, "%.1f", BallisticArmorMath.getCurrentArmorIntegrity(stack)),
                    String.format(Locale.ROOT, "%.1f", BallisticArmorMath.getMaxArmorIntegrity(stack))));
        }
        return line;
    }
}
