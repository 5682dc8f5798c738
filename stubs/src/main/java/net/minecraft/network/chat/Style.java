// Stand-in for Minecraft's text Style: colour, formats and the click and hover events.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Set<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, Set.of(), null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, formats, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting format) {
        return applyFormat(format);
    }

    /**
     * RESET is not a colour, so this stub adds it to the formats; Minecraft's applyFormat returns
     * EMPTY for RESET.
     */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return withColor(format.getColor());
        }
        Set<ChatFormatting> set = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        set.add(format);
        return new Style(color, set, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        Set<ChatFormatting> set = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (underlined) {
            set.add(ChatFormatting.UNDERLINE);
        } else {
            set.remove(ChatFormatting.UNDERLINE);
        }
        return new Style(color, set, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, formats, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, formats, clickEvent, event);
    }

}
