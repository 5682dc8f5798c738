/*
 * Builds a color editor for the draft's RGB value and hands its widgets to add: eight preset
 * swatches in the top row, hue, saturation and brightness sliders below, and a hex field at the
 * bottom. All edits meet in the draft RGB and the shared hsv array. Swatches only set the hex
 * text. The hex responder validates the text, writes the draft, recomputes hsv and resyncs the
 * sliders. Sliders write hsv, the draft and the hex text. The responder's equality check stops a
 * slider write from echoing back through the hex field.
 */
package com.tacz.guns.client.gui;

import com.tacz.guns.client.tuning.TuningValues;
import com.tacz.guns.config.client.ViewTuningConfig;

import java.awt.Color;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

final class TuningColorPicker {
    /**
     * Six hex digits with an optional leading '#'. Longer input fits the 8-character box but fails
     * to match.
     */
    private static final Pattern HEX = Pattern.compile("#?[0-9a-fA-F]{6}");

    private static final int[] COLORS = {
            0xFFFFFF, 0xFF0000, 0xFFFF00, 0x00FF00,
            0x00FFFF, 0x3380FF, 0xFF00FF, 0x000000
    };
    private static final String[] NAMES = {
            "white", "red", "yellow", "lime", "cyan", "blue", "magenta", "black"
    };
    private static final String[] CHANNELS = {"hue", "saturation", "brightness"};

    private final TuningValues.Draft draft;
    private final EditBox hex;
    /**
     * Shared hue, saturation and brightness in the 0 to 1 range. It is read by every slider and
     * written by readRgb and applyValue.
     */
    private final float[] hsv = new float[3];
    private final TintSlider[] sliders = new TintSlider[3];

    TuningColorPicker(Font font, int x, int y, int width, TuningValues.Draft draft,
                      Consumer<AbstractWidget> add, BiConsumer<EditBox, Boolean> validate) {
        this.draft = draft;
        int rgb = draft.get(ViewTuningConfig.RGB);
        // Must run before the sliders are built, since each TintSlider takes its starting value
        // from hsv.
        readRgb(rgb);

        hex = new EditBox(font, x + width - 80, y + 80, 80, 18, ViewTuningScreen.label("rgb"));
        hex.setMaxLength(8);
        hex.setValue(format(rgb));
        hex.setTooltip(Tooltip.create(ViewTuningScreen.label("rgb_hint")));

        for (int i = 0; i < COLORS.length; i++) {
            // Integer division spreads any rounding across the row. Each swatch is drawn 1 px
            // narrower than its span to leave a gap; a width of 160 gives 20 px spans drawn 19 px
            // wide.
            final int start = x + i * width / COLORS.length;
            final int end = x + (i + 1) * width / COLORS.length;
            add.accept(new Swatch(start, y, end - start - 1, Component.translatable("color.minecraft." + NAMES[i]), COLORS[i]));
        }
        for (int i = 0; i < sliders.length; i++) {
            // The sliders sit at y + 20, 40 and 60, below the swatches, with the hex box at y +
            // 80.
            sliders[i] = new TintSlider(x, y + 20 * (i + 1), width, i);
            add.accept(sliders[i]);
        }
        add.accept(hex);
        hex.setResponder(text -> {
            boolean valid = HEX.matcher(text).matches();
            // validate receives the result for every edit, including invalid ones, before anything
            // is applied.
            validate.accept(hex, valid);
            if (!valid) return;
            int n = Integer.parseInt(text.startsWith("#") ? text.substring(1) : text, 16);
            // Text that a slider has just written already equals the draft, so this returns before
            // readRgb can overwrite the slider's exact hsv value with a recomputed one.
            if (n == draft.get(ViewTuningConfig.RGB)) return;
            draft.set(ViewTuningConfig.RGB, n);
            readRgb(n);
            for (TintSlider slider : sliders) {
                slider.sync();
            }
        });
    }

    private static String format(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb);
    }

    private void readRgb(int rgb) {
        float h = hsv[0], s = hsv[1];
        Color.RGBtoHSB(rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF, hsv);
        // Keep the previous hue/saturation when the new color leaves them undefined
        if (hsv[1] == 0) {
            // For example, typing #000000 after red keeps hue 0 and saturation 1, so raising
            // brightness afterwards brings back red.
            hsv[0] = h;
        }
        if (hsv[2] == 0) {
            hsv[1] = s;
        }
    }

    private final class Swatch extends Button {
        private final int rgb;

        Swatch(int x, int y, int width, Component name, int rgb) {
            // Clicking goes through the hex field, so its responder updates the draft and resyncs
            // the sliders.
            super(x, y, width, 18, name, b -> hex.setValue(format(rgb)), DEFAULT_NARRATION);
            this.rgb = rgb;
            setTooltip(Tooltip.create(name));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
            int x = getX(), y = getY(), w = getWidth();
            gui.fill(x + 1, y + 1, x + w - 1, y + 15, 0xFF000000 | rgb);
            gui.outline(x, y, w, 16, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF64747E);
            // The underline marks the preset that matches the current draft color.
            if (draft.get(ViewTuningConfig.RGB) == rgb) {
                gui.fill(x + 2, y + 16, x + w - 2, y + 18, 0xFFFFFFFF);
            }
        }
    }

    private final class TintSlider extends AbstractSliderButton {
        private final int channel;

        TintSlider(int x, int y, int width, int channel) {
            super(x, y, width, 18, ViewTuningScreen.label(CHANNELS[channel]), hsv[channel]);
            this.channel = channel;
            updateMessage();
        }

        void sync() {
            // Assigns the field directly, so applyValue does not run and write back to the draft.
            value = hsv[channel];
            updateMessage();
        }

        @Override
        protected void applyValue() {
            hsv[channel] = (float) value;
            // HSBtoRGB returns the alpha in the top byte; masking it off keeps the value in the
            // same 24-bit form as the hex text.
            int rgb = Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]) & 0xFFFFFF;
            draft.set(ViewTuningConfig.RGB, rgb);
            // This triggers the hex responder, which returns early because the draft already holds
            // this value.
            hex.setValue(format(rgb));
        }

        @Override
        protected void updateMessage() {
            // Hue is shown in degrees and the other channels in percent, so a value of 0.5 reads
            // 180° or 50%.
            String number = channel == 0 ? Math.round(value * 360) + "\u00b0" : Math.round(value * 100) + "%";
            setMessage(ViewTuningScreen.label("value", ViewTuningScreen.label(CHANNELS[channel]), number));
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor gui, int mx, int my, float dt) {
            super.extractWidgetRenderState(gui, mx, my, dt);
            int x = getX() + 4, y = getY() + getHeight() - 4, width = getWidth() - 8;
            // Gradient strip previewing this channel across its range
            for (int i = 0; i < width; i += 4) {
                float f = i / (float) (width - 1);
                int color = switch (channel) {
                    case 0 -> Color.HSBtoRGB(f, 1, 1);
                    case 1 -> Color.HSBtoRGB(hsv[0], f, hsv[2]);
                    default -> Color.HSBtoRGB(hsv[0], hsv[1], f);
                };
                gui.fill(x + i, y, x + Math.min(i + 4, width), y + 3, color);
            }
            // The marker is a 3 px dark bar with a 1 px white center at the slider's value.
            int pos = x + (int) Math.round(value * (width - 1));
            gui.fill(pos - 1, y, pos + 2, y + 3, 0xFF202124);
            gui.fill(pos, y, pos + 1, y + 3, 0xFFFFFFFF);
        }
    }
}
