// Stand-in for Minecraft's FormattedCharSequence: one line of text as laid out by the Font.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    @Override
    public String toString() {
        return text;
    }
}
