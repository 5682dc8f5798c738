/*
 * Sends a chat warning to each player who logs in when some gun packs need conversion, unless a
 * config option hides it. The message shows the game version, the pack names, and two clickable
 * links. Each link runs a `/tacz pack_compatibility` subcommand, one for the guide and one to
 * dismiss.
 */
package com.tacz.guns.event;

import com.tacz.guns.config.common.OtherConfig;
import com.tacz.guns.resource.GunPackLoader;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "tacz")
public final class GunPackCompatibilityWarning {
    public static final String WARNING_KEY = "message.tacz.pack_compatibility.warning";
    public static final String COMMAND_GROUP = "pack_compatibility";
    public static final String GUIDE_COMMAND = "guide";
    public static final String DISMISS_COMMAND = "dismiss";

    /**
     * This gives "/tacz pack_compatibility " plus a subcommand. For example, "/tacz
     * pack_compatibility guide".
     */
    private static final String COMMAND_PREFIX = "/tacz " + COMMAND_GROUP + " ";

    private GunPackCompatibilityWarning() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        warn(event.getEntity());
    }

    /**
     * The method returns without sending anything if the hide option is set or if no pack needs
     * conversion.
     */
    public static void warn(Player player) {
        if (OtherConfig.HIDE_GUN_PACK_COMPATIBILITY_WARNING.get()) {
            return;
        }
        List<String> packs = GunPackLoader.INSTANCE.getPacksNeedingConversion();
        if (packs.isEmpty()) {
            return;
        }
        Component guide = Component.translatable("message.tacz.pack_compatibility.guide")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, COMMAND_PREFIX + GUIDE_COMMAND))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("message.tacz.pack_compatibility.guide.hover"))));
        Component dismiss = Component.translatable("message.tacz.pack_compatibility.dismiss")
                .withStyle(style -> style.withColor(ChatFormatting.GRAY).withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, COMMAND_PREFIX + DISMISS_COMMAND)));
        // The guide and dismiss links are joined with a single space into one component, which is
        // passed as a translation argument.
        Component actions = Component.empty().append(guide).append(" ").append(dismiss);
        // The pack list is formatted as an indented bullet list. For packs ["a", "b"] it gives "
        // - a\n  - b".
        String packList = "  - " + String.join("\n  - ", packs);
        // The "pre" component is prepended. The warning receives three arguments in order: the
        // version name, the action links, and the pack list. Only the warning part is styled
        // yellow.
        player.sendSystemMessage(Component.translatable("message.tacz.pre").append(Component.translatable(WARNING_KEY,
                SharedConstants.getCurrentVersion().getName(), actions, packList).withStyle(ChatFormatting.YELLOW)));
    }
}
