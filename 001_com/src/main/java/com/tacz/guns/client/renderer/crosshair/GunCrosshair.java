package com.tacz.guns.client.renderer.crosshair;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.client.tuning.TuningProfiles;
import com.tacz.guns.client.tuning.TuningValues;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.client.ViewTuningConfig;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The on-screen gun crosshair: a parametric model drawn from {@link ViewTuningConfig} in
 * designer mode, otherwise a crosshair texture (a preset or the custom PNG). In dynamic mode
 * the gap follows the gun's current spread plus the shot kick.
 */
public final class GunCrosshair {
    private GunCrosshair() {
    }

    private static final Identifier CUSTOM_PNG = Identifier.fromNamespaceAndPath("tacz", "textures/crosshair/custom.png");

    /** Starts the HUD shot kick when the local player fires a gun with a dynamic crosshair. */
    public static void onLocalFire(GunFirePostEvent event) {
        // The shot envelope lives in the client player's data holder, so firings reported on the
        // server side are ignored here.
        if (!event.getLogicalSide().isClient()) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the local player's own shots kick its HUD. Otherwise nearby shooters would widen
        // this player's crosshair.
        if (player == null || event.getShooter() != player) {
            return;
        }
        TuningValues tune = TuningProfiles.forStack(event.getGunItemStack());
        if (!tune.get(ViewTuningConfig.DYNAMIC)) {
            return;
        }
        // The recovery measure is passed to the envelope together with the fire time.
        IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder().hudShotEnvelope.fire(
            GunTime.nowMillis(),
            tune.get(ViewTuningConfig.Measure.RECOVERY.option));
    }

    /** Live draw from the client player's current shot state. */
    public static void draw(GuiGraphicsExtractor gui, float cx, float cy, TuningValues tune) {
        // Integer.MAX_VALUE marks the live draw. No reach can exceed it, so fit never scales, and
        // the shot envelope is sampled instead of a preview level.
        draw(gui, cx, cy, tune, Integer.MAX_VALUE, 0f);
    }

    /**
     * {@code fitRadius} is the largest radius (px) the crosshair may occupy; larger models are
     * scaled down to fit. With {@code Integer.MAX_VALUE} the live shot kick is sampled,
     * otherwise {@code previewShot} sets the kick level and the remaining kick up to level 3 is
     * reserved, so the fit does not change as the kick fades.
     */
    public static void draw(GuiGraphicsExtractor gui, float cx, float cy, TuningValues tune, int fitRadius, float previewShot) {
        int alpha = tune.get(ViewTuningConfig.Measure.OPACITY.option);
        // When fully transparent, nothing is drawn and the pose is never pushed.
        if (alpha == 0) {
            return;
        }
        // Opacity fills the top byte over the configured RGB. For example, alpha 0x80 with RGB
        // 0xFF0000 gives 0x80FF0000.
        int argb = alpha << 24 | tune.get(ViewTuningConfig.RGB);
        float gap = 0f;
        float dynReserve = 0f;
        boolean dynamic = tune.get(ViewTuningConfig.DYNAMIC);
        if (dynamic) {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            float recent = 0f;
            // Previews leave recent at 0 and drive the kick through previewShot alone.
            if (fitRadius == Integer.MAX_VALUE && player != null) {
                recent = IClientPlayerGunOperator.fromLocalPlayer(player).getDataHolder()
                    .hudShotEnvelope.sample(GunTime.nowMillis());
            }
            float kick = dim(tune, ViewTuningConfig.Dimension.KICK);
            float level = Math.max(recent, previewShot);
            // For example, a 4px spread, level 1.5 and kick 2 give a gap of 4 + 3 = 7px.
            gap = GunSpread.radius(mc, tune.get(ViewTuningConfig.Measure.SPREAD_SCALE.option)) + level * kick;
            if (fitRadius != Integer.MAX_VALUE) {
                // This reserves the kick still missing up to level 3. For example, level 1 with
                // kick 2 reserves 4px, so the fitted size matches level 3 at every level.
                dynReserve = (3f - level) * kick;
            }
        }

        // The push/pop keeps the centre translation and any fit scale from leaking into later HUD
        // drawing.
        gui.pose().pushMatrix();
        gui.pose().translate(cx, cy);
        // ASPECT is a percentage, so 100 makes vertical arms or radius equal to the horizontal
        // ones.
        float aspect = tune.get(ViewTuningConfig.Measure.ASPECT.option) / 100f;
        if (tune.get(ViewTuningConfig.MODE) == ViewTuningConfig.Mode.DESIGNER) {
            designer(gui, tune, aspect, gap, dynReserve, dynamic, argb, fitRadius);
        } else {
            image(gui, tune, aspect, gap, dynReserve, dynamic, argb, fitRadius);
        }
        gui.pose().popMatrix();
    }

    private static float dim(TuningValues tune, ViewTuningConfig.Dimension d) {
        return tune.<Double>get(d.option).floatValue();
    }

    private static void designer(GuiGraphicsExtractor gui, TuningValues tune, float aspect, float gap, float dynReserve, boolean dynamic, int argb, int fitRadius) {
        ViewTuningConfig.Shape shape = tune.get(ViewTuningConfig.SHAPE);
        float half = dim(tune, ViewTuningConfig.Dimension.THICKNESS) / 2f;
        float dotSide = dim(tune, ViewTuningConfig.Dimension.DOT_SIZE);
        boolean withDot = tune.get(ViewTuningConfig.DOT);
        // A dot size of 0 means the dot matches the line thickness. With the dot off, its side is
        // 0, so it is neither drawn nor counted in the reach.
        dotSide = withDot ? (dotSide == 0f ? half * 2f : dotSide) : 0f;
        // The outline keeps the fill's alpha but is black.
        int outlineArgb = argb & 0xFF000000;
        boolean outline = tune.get(ViewTuningConfig.OUTLINE);

        if (shape == ViewTuningConfig.Shape.RING) {
            float rx = dim(tune, ViewTuningConfig.Dimension.RADIUS) + gap;
            float ry = dim(tune, ViewTuningConfig.Dimension.RADIUS) * aspect + gap;
            float outerX = rx + half * 2f;
            float outerY = ry + half * 2f;
            // The +1 covers the 1px outer outline. The dot's half-side counts when the dot is
            // larger than the ring.
            fit(gui, Math.max(Math.max(outerX, outerY) + dynReserve, dotSide / 2f) + 1f, fitRadius);
            if (outline) {
                RingBand.draw(gui, outerX, outerY, outerX + 1f, outerY + 1f, outlineArgb);
                // The inner outline radius is clamped at 0 so a ring thinner than 1px gets no
                // negative radius.
                RingBand.draw(gui, Math.max(0f, rx - 1f), Math.max(0f, ry - 1f), rx, ry, outlineArgb);
            }
            RingBand.draw(gui, rx, ry, outerX, outerY, argb);
        } else {
            float len = dim(tune, ViewTuningConfig.Dimension.LENGTH);
            float sideLen = len * aspect;
            // With a lone dynamic dot, this gives 2px arms, 1px thick, so the spread stays
            // visible.
            if (len == 0f && dotSide > 0f && dynamic) {
                // A lone dot shows its dynamic spread as a small cross.
                shape = ViewTuningConfig.Shape.CROSS;
                sideLen = 2f;
                len = 2f;
                half = 0.5f;
            }
            // The arms start beyond the thicker of the line and the dot, plus GAP. The clamp at 0
            // stops a negative GAP from pulling them through the centre before the dynamic gap is
            // added.
            float inner = Math.max(0f, Math.max(half * 2f, dotSide) / 2f + dim(tune, ViewTuningConfig.Dimension.GAP)) + gap;
            // A ladder's three rungs reach further below the centre than a plain arm.
            float topReach = (shape == ViewTuningConfig.Shape.LADDER)
                ? 3f * Math.max(sideLen, half * 2f) + half
                : sideLen;
            float reach = Math.max(dotSide / 2f, inner + dynReserve + Math.max(len, topReach));
            // The +1 leaves room for the 1px outline around the arms.
            fit(gui, reach + 1f, fitRadius);
            // A zero length draws no arms, leaving only the dot.
            if (len > 0f) {
                if (outline) {
                    lines(gui, shape, inner, len, sideLen, half * 2f, outlineArgb, true);
                }
                lines(gui, shape, inner, len, sideLen, half * 2f, argb, false);
            }
        }

        if (dotSide > 0f) {
            // Outline before fill so the silhouette wraps the filled dot.
            if (outline) {
                part(gui, -dotSide / 2f, -dotSide / 2f, dotSide, dotSide, outlineArgb, true);
            }
            part(gui, -dotSide / 2f, -dotSide / 2f, dotSide, dotSide, argb, false);
        }
    }

    private static void image(GuiGraphicsExtractor gui, TuningValues tune, float aspect, float gap, float dynReserve, boolean dynamic, int argb, int fitRadius) {
        boolean preset = tune.get(ViewTuningConfig.MODE) == ViewTuningConfig.Mode.PRESET;
        CrosshairType type = tune.get(RenderConfig.CROSSHAIR_TYPE);
        if (preset && type == CrosshairType.EMPTY) {
            return;
        }
        // A texture grows with the gap on both sides; the 1x1 dot preset holds still so it
        // stays a pinpoint.
        boolean fixedPreset = preset && type == CrosshairType.DOT_1;
        // The texture is centred, so a gap g adds g on each side, 2g in total.
        float gapW = fixedPreset ? 0f : gap * 2f;
        float gapH = fixedPreset ? 0f : gap * 2f;

        float sizePx = dim(tune, ViewTuningConfig.Dimension.SIZE);

        float dotSide = dim(tune, ViewTuningConfig.Dimension.DOT_SIZE);
        // A dot size of 0 falls back to a 1px dot.
        if (dotSide == 0f) {
            dotSide = 1f;
        }
        float sW = sizePx + gapW;
        float sH = sizePx * aspect + gapH;
        ViewTuningConfig.TextureCenter centerMode = tune.get(ViewTuningConfig.TEXTURE_CENTER);
        float centreW = centerMode == ViewTuningConfig.TextureCenter.DOT
            ? dotSide
            // The dot preset keeps its own centre, sized relative to the drawn texture.
            : (centerMode == ViewTuningConfig.TextureCenter.ORIGINAL && fixedPreset
                ? Math.max(sW, sH) * 0.078125f
                : 0f);
        // The small cross of the dot preset starts just outside the centre, pushed out by the
        // dynamic gap.
        float gapInner = centreW / 2f + gap;
        // Reach of the texture, with the kick reserve unless it is the fixed dot preset.
        float reachW = Math.max(sW / 2f + (fixedPreset ? 0f : dynReserve), centreW / 2f);
        float reachH = Math.max(sH / 2f + (fixedPreset ? 0f : dynReserve), centreW / 2f);
        // The dynamic dot preset also draws a small cross whose lines must fit.
        float lineReach = gapInner + (fixedPreset && dynamic ? dynReserve + 2f : 0f);
        fit(gui, fixedPreset && dynamic ? Math.max(Math.max(reachW, reachH), lineReach) : Math.max(reachW, reachH), fitRadius);

        texture(gui, preset ? CrosshairType.getTextureLocation(type) : CUSTOM_PNG, sW, sH, centerMode, argb);
        if (centerMode == ViewTuningConfig.TextureCenter.DOT) {
            part(gui, -dotSide / 2f, -dotSide / 2f, dotSide, dotSide, argb, false);
        }
        // The dynamic 1x1 dot preset shows the spread as a small cross around the dot.
        if (fixedPreset && dynamic) {
            lines(gui, ViewTuningConfig.Shape.CROSS, gapInner, 2f, 2f, 1f, argb, false);
        }
    }

    /**
     * Scales the model about the origin so its radius {@code reach} fits {@code fitRadius}.
     * Only ever shrinks.
     */
    private static void fit(GuiGraphicsExtractor gui, float reach, int fitRadius) {
        // The negated comparison also returns on a NaN reach, so the scale is never NaN and never
        // enlarges.
        if (!(reach > fitRadius)) {
            return;
        }
        // For example, reach 40 with fitRadius 20 scales by 0.5.
        float s = fitRadius / reach;
        gui.pose().scale(s, s);
    }

    // --- geometry -------------------------------------------------------------------------

    /**
     * {@code inner} is the distance from the centre to the arms, {@code len} the horizontal arm
     * length and {@code sideLen} the vertical arm length.
     */
    private static void lines(GuiGraphicsExtractor gui, ViewTuningConfig.Shape shape, float inner, float len, float sideLen, float thickness, int argb, boolean outline) {
        if (shape == ViewTuningConfig.Shape.BOX) {
            float hw = inner + len;
            float hh = inner + sideLen;
            // Band thickness is capped at the half-extent so opposite sides never overlap.
            float w = Math.min(thickness, Math.min(hw, hh));
            if (outline) {
                // The outline is two 1px frames, one just outside the band and one just inside its
                // inner edge.
                frame(gui, -hw - 1f, -hh - 1f, 2f * hw + 2f, 2f * hh + 2f, 1f, argb);
                frame(gui, -hw + w, -hh + w, 2f * (hw - w), 2f * (hh - w), 1f, argb);
            } else {
                frame(gui, -hw, -hh, 2f * hw, 2f * hh, w, argb);
            }
            return;
        }

        part(gui, -inner - len, -thickness / 2f, len, thickness, argb, outline);
        part(gui, inner, -thickness / 2f, len, thickness, argb, outline);
        if (shape == ViewTuningConfig.Shape.CROSS) {
            part(gui, -thickness / 2f, -inner - sideLen, thickness, sideLen, argb, outline);
        }
        if (shape == ViewTuningConfig.Shape.LADDER) {
            float rungHalf = thickness / 2f;
            float rungGap = Math.max(sideLen, thickness);
            float prevBottom = inner;
            for (int i = 1; i <= 3; i++) {
                float rungTop = inner + i * rungGap;
                // The rungs widen going down. With len 8, the half-widths are 4, 6 and 8.
                float rungHalfWidth = Math.max(thickness / 2f, len * (i + 1) / 4f);
                // This stem segment joins the previous rung's bottom (or the arm start) to the top
                // of this rung.
                part(gui, -thickness / 2f, prevBottom, thickness, rungTop - rungHalf - prevBottom, argb, outline);
                part(gui, -rungHalfWidth, rungTop - rungHalf, 2f * rungHalfWidth, thickness, argb, outline);
                prevBottom = rungTop + rungHalf;
            }
        } else if (shape != ViewTuningConfig.Shape.SIDES) {
            part(gui, -thickness / 2f, inner, thickness, sideLen, argb, outline);
        }
    }

    private static void part(GuiGraphicsExtractor gui, float x, float y, float w, float h, int argb, boolean outline) {
        if (outline) {
            frame(gui, x - 1f, y - 1f, w + 2f, h + 2f, 1f, argb);
        } else {
            rect(gui, x, y, w, h, argb);
        }
    }

    private static void frame(GuiGraphicsExtractor gui, float x, float y, float w, float h, float t, int argb) {
        // Zero or negative sizes draw nothing.
        if (w <= 0f || h <= 0f) {
            return;
        }
        // When the border covers half the smaller side, a solid fill replaces four strips that
        // would otherwise have zero or negative inner size.
        if (2f * t >= Math.min(w, h)) {
            rect(gui, x, y, w, h, argb);
            return;
        }
        rect(gui, x, y, w, t, argb);
        rect(gui, x, y + h - t, w, t, argb);
        rect(gui, x, y + t, t, h - 2f * t, argb);
        rect(gui, x + w - t, y + t, t, h - 2f * t, argb);
    }

    private static void rect(GuiGraphicsExtractor gui, float x, float y, float w, float h, int argb) {
        gui.pose().pushMatrix();
        // fill takes ints, so a unit square is scaled to keep fractional positions and sizes.
        gui.pose().translate(x, y).scale(w, h);
        gui.fill(0, 0, 1, 1, argb);
        gui.pose().popMatrix();
    }

    // --- crosshair textures ----------------------------------------------------------------

    /**
     * Draws the 16px crosshair texture scaled to {@code w} x {@code h}, centred on the origin.
     * Unless the original centre is kept, the middle 6-10 texel area is left out by drawing the
     * texture as four pieces around it.
     */
    private static void texture(GuiGraphicsExtractor gui, Identifier tex, float w, float h, ViewTuningConfig.TextureCenter center, int argb) {
        gui.pose().pushMatrix();
        gui.pose().scale(w / 16f, h / 16f);
        if (center == ViewTuningConfig.TextureCenter.ORIGINAL) {
            tile(gui, tex, 0, 0, 16, 16, argb);
        } else {
            // The four pieces are the top 6 rows, the bottom 6 rows, and the 6x4 strips left and
            // right of the middle. This leaves out the 4x4 texel centre.
            tile(gui, tex, 0, 0, 16, 6, argb);
            tile(gui, tex, 0, 10, 16, 6, argb);
            tile(gui, tex, 0, 6, 6, 4, argb);
            tile(gui, tex, 10, 6, 6, 4, argb);
        }
        gui.pose().popMatrix();
    }

    private static void tile(GuiGraphicsExtractor gui, Identifier tex, int u, int v, int w, int h, int argb) {
        // Shifted by half the texture so the 16px texture is centred on the origin.
        gui.blit(RenderPipelines.GUI_TEXTURED, tex, u - 8, v - 8, u, v, w, h, w, h, 16, 16, argb);
    }
}
