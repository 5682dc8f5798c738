/*
 * Shows a pause-menu editor for the player's tuning profile, with one tab for the model axes and
 * one for the crosshair, whose crosshair side is split into pages. All edits go into `working`, a
 * copy of the current profile, and `draft` points at either its base values or a copy of one HUD
 * override. Any choice that changes the layout calls rebuildWidgets, so `init` rebuilds every
 * widget from `draft`, `page`, `crosshairTab` and `target`. Each number row pairs a slider with a
 * text box. The boxes report into one validity set that enables or disables the non-Cancel
 * buttons. Moving between tabs or HUD targets first stages the open override (stageHud) and then
 * repoints the draft (loadTarget); Save then hands `working` to TuningProfiles.
 */
package com.tacz.guns.client.gui;

import com.tacz.guns.client.gameplay.ShotEnvelope;
import com.tacz.guns.client.renderer.crosshair.CrosshairType;
import com.tacz.guns.client.renderer.crosshair.GunCrosshair;
import com.tacz.guns.client.tuning.TuningProfile;
import com.tacz.guns.client.tuning.TuningProfiles;
import com.tacz.guns.client.tuning.TuningShare;
import com.tacz.guns.client.tuning.TuningValues;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.client.ViewTuningConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The view tuner, opened from the pause menu. A draft is staged, Cancel discards it,
 * Save promotes it into {@link TuningProfiles}.
 */
public final class ViewTuningScreen extends Screen {
    /**
     * Layout in GUI pixels: two HALF-wide buttons with a 2-pixel gap span exactly W (83 + 2 + 83 =
     * 168), and H is the height of every row widget.
     */
    private static final int X = 8;
    private static final int W = 168;
    private static final int HALF = 83;
    private static final int H = 18;
    private static final Pattern INTEGER = Pattern.compile("[+-]?[0-9]+");
    /**
     * Either decimal separator is accepted and turned into a dot before parsing, so "1,25", "1."
     * and ".5" all match, while "1.234" is rejected here for having too many places.
     */
    private static final Pattern HUNDREDTHS = Pattern.compile("[+-]?(?:[0-9]+(?:[.,][0-9]{0,2})?|[.,][0-9]{1,2})");
    private static final Pattern THOUSANDTHS = Pattern.compile(
            "[+-]?(?:[0-9]+(?:[.,][0-9]{0,3})?|[.,][0-9]{1,3})");

    /**
     * The ordinals set both the order and the x position of the page buttons, which share W
     * equally.
     */
    private enum Page { STYLE, GEOMETRY, COLOR, SHARE, RULES }

    /**
     * Kept across rebuilds and tab switches, so coming back to the crosshair tab reopens the last
     * page.
     */
    private Page page = Page.STYLE;
    /**
     * Suffix of a label key ("copied", "imported", "bad_code", "not_found"), or null for no
     * message; navigation clears it.
     */
    private String shareStatus;
    @Nullable
    private final Screen parent;
    /**
     * Captured once at construction; Save writes under this account, and a mismatch with the
     * active account closes the screen.
     */
    private final UUID owner = TuningProfiles.account();
    /** Cancel discards this copy; Save promotes it into {@link TuningProfiles}. */
    private final TuningProfile working = TuningProfiles.current().copy();
    /** Follows whatever the player holds when the screen opens. */
    private final HudAssignments target;
    /** What the shared widgets edit: {@link #working}'s base, or its HUD override. */
    private TuningValues.Draft draft = working.base();
    /**
     * Once set, it turns the heading into the save-failed message, drawn in red.
     */
    private boolean saveFailed;
    /**
     * Boxes whose text does not parse or is out of range; it is cleared in init because each
     * rebuild makes fresh boxes that are filled from valid draft values.
     */
    private final Set<EditBox> invalid = new HashSet<>();
    /**
     * Buttons that are active only while `invalid` is empty; it is refilled on every init together
     * with the widgets it refers to.
     */
    private final List<Button> needsValid = new ArrayList<>();
    private boolean crosshairTab;
    /**
     * Top of the 226-pixel-high panel, recomputed on every init from the screen height.
     */
    private int top;
    /** The dynamic-kick preview. */
    private final ShotEnvelope previewShots = new ShotEnvelope();

    /**
     * Every key is looked up under the gui.tacz.view_tuning. prefix, and the args fill the
     * translation's placeholders.
     */
    static Component label(String key, Object... args) {
        return Component.translatable("gui.tacz.view_tuning." + key, args);
    }

    /** Adds the open button to the pause menu. */
    public static void registerPauseButton() {
        // Adds the button at the bottom left of the pause menu, sized to its text plus 16 pixels
        // of padding, only when the full menu is shown and a player exists.
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
            if (screen instanceof PauseScreen pause && pause.showsPauseMenu() && mc.player != null) {
                Component title = label("title");
                Screens.getWidgets(screen).add(Button.builder(title, b -> open(pause))
                        .bounds(4, height - 24, mc.font.width(title) + 16, 20).build());
            }
        });
    }

    /** Opens the tuner while a player exists; closing returns to {@code parent}. */
    public static void open(@Nullable Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.gui.setScreen(new ViewTuningScreen(parent));
        }
    }

    /**
     * Private so that screens come through open, which checks that a player exists before the
     * main-hand item is read below.
     */
    private ViewTuningScreen(@Nullable Screen parent) {
        super(label("title"));
        this.parent = parent;
        this.target = new HudAssignments(working, Minecraft.getInstance().player.getMainHandItem());
    }

    /** Whether the account that opened this screen is still the active one. */
    public boolean isCurrentAccount() {
        return owner.equals(TuningProfiles.account());
    }

    /**
     * Closes the instant the account changes: the draft was staged from the previous
     * account's profile.
     */
    @Override
    public void tick() {
        // Checked every tick, so closing happens before any further edit can reach the wrong
        // account.
        if (!isCurrentAccount()) {
            onClose();
        } else {
            super.tick();
        }
    }

    /**
     * Gives access to the values the widgets currently edit: the profile's base, or a copy of the
     * open HUD override.
     */
    public TuningValues draft() {
        return draft;
    }

    public boolean isCrosshairTab() {
        return crosshairTab;
    }

    @Override
    protected void init() {
        // Centres the panel. For example, a height of 300 gives (300 - 226) / 2 = 37, and short
        // windows are clamped to 2.
        top = Math.max(2, (height - 226) / 2);
        invalid.clear();
        needsValid.clear();
        // Of the two tab buttons, the one for the open tab is disabled and the other waits on
        // validity.
        Button model = button(X, top + 18, HALF, label("model"), () -> tab(false));
        Button hud = button(X + HALF + 2, top + 18, HALF, label("crosshair"), () -> tab(true));
        (crosshairTab ? hud : model).active = false;
        needsValid.add(crosshairTab ? model : hud);
        if (crosshairTab) {
            initCrosshair();
        } else {
            for (ViewTuningConfig.Axis axis : ViewTuningConfig.Axis.values()) {
                // Axis rows start at top + 41 and sit 20 pixels apart, in enum order.
                addAxis(axis, top + 41 + 20 * axis.ordinal());
            }
            shareButtons(top + 142);
        }
        // The reset button is named after what it clears
        button(X, top + 184, W, label(!crosshairTab ? "reset_model"
                : target.scope == HudAssignments.Scope.DEFAULT ? "reset_hud" : "reset_rule"), this::resetPage);
        // Cancel is left out of needsValid, so it stays usable even with invalid boxes.
        button(X, top + 204, HALF, CommonComponents.GUI_CANCEL, this::onClose);
        // Save sits in needsValid and also checks `invalid` itself. stageHud runs first so that
        // the open override is written into `working` before it is saved.
        needsValid.add(button(X + HALF + 2, top + 204, HALF, label("save"), () -> {
            if (invalid.isEmpty()) {
                stageHud();
                if (TuningProfiles.save(owner, working)) {
                    onClose();
                } else {
                    // An unwritable file keeps the tuner open so the draft is not lost
                    saveFailed = true;
                }
            }
        }));
    }

    /**
     * Crosshair page rows start at top + 62, 20 pixels apart; for example, index 4 is top + 142.
     */
    private int row(int index) {
        return top + 62 + index * 20;
    }

    private Button button(int x, int y, int width, Component title, Runnable press) {
        // Adds the button to the screen and returns it, so callers can disable it or give it a
        // tooltip.
        return addRenderableWidget(Button.builder(title, b -> press.run()).bounds(x, y, width, H).build());
    }

    /**
     * The order matters: edits are staged against the old target before the tab flag changes, and
     * loadTarget then points the draft at the new tab's target.
     */
    private void tab(boolean crosshair) {
        stageHud();
        crosshairTab = crosshair;
        loadTarget();
        shareStatus = null;
        rebuildWidgets();
    }

    private void addAxis(ViewTuningConfig.Axis axis, int y) {
        // Axis values are edited in thousandths, so the slider's integer n is divided by 1000
        // (1250 becomes 1.25).
        addNumber(y, label("axis." + key(axis)), axis.min, axis.max,
                draft.get(axis.option), 3, true, label("axis_range", axis.min, axis.max),
                n -> draft.set(axis.option, n / 1000.0));
    }

    /** A slider and a typed box writing the same field, so neither needs a readout. */
    private void addNumber(int y, Component name, double min, double max, double current, int places,
            boolean enabled, Component help, IntConsumer change) {
        // The slider works in integer steps of 10^-places. For example, with 2 places a range of
        // 0.5 to 4 becomes 50 to 400.
        int factor = places == 3 ? 1000 : places == 2 ? 100 : 1; // slider steps per unit
        Pattern pattern = places == 3 ? THOUSANDTHS : places == 2 ? HUNDREDTHS : INTEGER;
        String format = "%." + places + "f";
        EditBox box = new EditBox(font, X + W - 47, y, 47, H, name);
        box.setMaxLength(14);
        // Locale.ROOT always gives a dot separator, which the patterns accept. The responder is
        // not attached yet, so filling the box does not write to the draft.
        box.setValue(String.format(Locale.ROOT, format, current));
        // The slider writes only to the box text. Setting the text runs the box's responder, which
        // validates the value, stores it in the draft and moves the slider back to the same step.
        Slider slider = addRenderableWidget(new Slider(X, y, W - 50, name,
                (int) Math.round(min * factor), (int) Math.round(max * factor), (int) Math.round(current * factor),
                n -> box.setValue(String.format(Locale.ROOT, format, n / (double) factor))));
        addRenderableWidget(box);
        box.active = enabled;
        slider.active = enabled;
        // Inert rows take no typing
        box.setEditable(enabled);
        box.setTooltip(Tooltip.create(help));
        slider.setTooltip(Tooltip.create(help));
        // Text that does not match the pattern becomes NaN, and both range checks fail for NaN, so
        // "abc" and "1.2345" are marked invalid just as out-of-range numbers are.
        box.setResponder(text -> {
            double number = pattern.matcher(text).matches()
                    ? Double.parseDouble(text.replace(',', '.')) : Double.NaN;
            boolean valid = number >= min && number <= max;
            validate(box, valid);
            if (valid) {
                // The value is rounded to a slider step. sync only moves the knob and does not
                // call the slider's change, so there is no loop back into the box.
                int n = (int) Math.round(number * factor);
                change.accept(n);
                slider.sync(n);
            }
        });
    }

    private void initCrosshair() {
        for (Page p : Page.values()) {
            // Each page button is 168 / 5 - 1 = 32 pixels wide, placed at x = 8, 41, 75, 108 and
            // 142.
            int count = Page.values().length;
            Button b = button(X + W * p.ordinal() / count, top + 40, W / count - 1,
                    label("page." + key(p)), () -> {
                        page = p;
                        shareStatus = null;
                        rebuildWidgets();
                    });
            if (p == page) {
                b.active = false;
            } else {
                needsValid.add(b);
            }
        }
        // Button callbacks capture the values read while the page is built, so each press sets
        // next(value at build time) and then rebuilds to show the new one.
        ViewTuningConfig.Mode mode = draft.get(ViewTuningConfig.MODE);
        switch (page) {
            case STYLE -> {
                needsValid.add(button(X, row(0), W, label("mode." + key(mode)),
                        () -> {
                            draft.set(ViewTuningConfig.MODE, next(mode));
                            rebuildWidgets();
                        }));
                if (mode == ViewTuningConfig.Mode.PRESET) {
                    // Arrows step through the presets
                    button(X, row(1), 20, Component.literal("<"), () -> cyclePreset(-1))
                            .setTooltip(Tooltip.create(label("previous")));
                    button(X + W - 20, row(1), 20, Component.literal(">"), () -> cyclePreset(1))
                            .setTooltip(Tooltip.create(label("next")));
                } else if (mode == ViewTuningConfig.Mode.DESIGNER) {
                    ViewTuningConfig.Shape shape = draft.get(ViewTuningConfig.SHAPE);
                    needsValid.add(button(X, row(1), W, label("shape." + key(shape)),
                            () -> {
                                draft.set(ViewTuningConfig.SHAPE, next(shape));
                                rebuildWidgets();
                            }));
                }
                // With static motion the spread-scale row stays visible but inert, and the kick
                // rows are left out.
                boolean dynamic = draft.get(ViewTuningConfig.DYNAMIC);
                Button motion = button(X, row(2), W, label(dynamic ? "motion.dynamic" : "motion.static"),
                        () -> {
                            // Drop preview shots fired under the old mode
                            previewShots.clear();
                            draft.set(ViewTuningConfig.DYNAMIC, !dynamic);
                            rebuildWidgets();
                        });
                needsValid.add(motion);
                motion.setTooltip(Tooltip.create(label("spread_hint")));
                addMeasure(ViewTuningConfig.Measure.SPREAD_SCALE, 3, dynamic);
                // The kick rows only apply in dynamic mode
                if (dynamic) {
                    addDimension(ViewTuningConfig.Dimension.KICK, 4, true);
                    addMeasure(ViewTuningConfig.Measure.RECOVERY, 5, true);
                    // Beneath the preview
                    int r = previewRadius();
                    if (r > 20) {
                        int w = Math.min(2 * r, W - 60);
                        button(previewX(r) - w / 2, height / 2 + r + 2, w, label("preview_shot"),
                                () -> previewShots.fire(Util.getMillis(),
                                        draft.get(ViewTuningConfig.Measure.RECOVERY.option)));
                    }
                }
            }
            case GEOMETRY -> {
                // Designer shapes size by radius or length, other modes by size
                boolean lines = mode == ViewTuningConfig.Mode.DESIGNER;
                boolean ring = lines && draft.get(ViewTuningConfig.SHAPE) == ViewTuningConfig.Shape.RING;
                addDimension(ring ? ViewTuningConfig.Dimension.RADIUS
                        : lines ? ViewTuningConfig.Dimension.LENGTH : ViewTuningConfig.Dimension.SIZE, 0, true);
                // Aspect is disabled only for the designer SIDES shape.
                addMeasure(ViewTuningConfig.Measure.ASPECT, 1, !lines
                        || draft.get(ViewTuningConfig.SHAPE) != ViewTuningConfig.Shape.SIDES);
                if (lines) {
                    // a ring has no gap
                    if (!ring) {
                        addDimension(ViewTuningConfig.Dimension.GAP, 2, true);
                    }
                    addDimension(ViewTuningConfig.Dimension.THICKNESS, 3, true);
                    toggle(X, ViewTuningConfig.DOT, "dot");
                    toggle(X + HALF + 2, ViewTuningConfig.OUTLINE, "outline");
                    // Dot size can be edited only while the dot toggle is on.
                    addDimension(ViewTuningConfig.Dimension.DOT_SIZE, 5, draft.get(ViewTuningConfig.DOT));
                } else {
                    ViewTuningConfig.TextureCenter center = draft.get(ViewTuningConfig.TEXTURE_CENTER);
                    needsValid.add(button(X, row(2), W, label("center." + key(center)),
                            () -> {
                                draft.set(ViewTuningConfig.TEXTURE_CENTER, next(center));
                                rebuildWidgets();
                            }));
                    // In non-designer modes dot size applies only when the texture centre is DOT.
                    addDimension(ViewTuningConfig.Dimension.DOT_SIZE, 3, center == ViewTuningConfig.TextureCenter.DOT);
                }
            }
            case COLOR -> {
                // The picker gets the screen's add and validate callbacks, so its boxes join the
                // same validity gate as the number rows.
                new TuningColorPicker(font, X, row(0), W, draft, this::addRenderableWidget, this::validate);
                addMeasure(ViewTuningConfig.Measure.OPACITY, 5, true);
            }
            case SHARE -> shareButtons(row(0));
            case RULES -> initRules();
        }
    }

    /** Stage the open rule's edits before leaving it. */
    private void stageHud() {
        // With the default scope the draft is working.base() itself, so edits are already in
        // place; override targets are written back only if the draft has changed.
        if (crosshairTab && target.scope != HudAssignments.Scope.DEFAULT && draft.changed()) {
            working.setHud(target.type(), target.gun(), draft);
        }
    }

    /** Point the draft at the open target: its inherited or own HUD override. */
    private void loadTarget() {
        // An override target gets a separate Draft built from working.hud(...), so edits stay
        // apart from `working` until stageHud or Customize writes them.
        draft = crosshairTab && target.scope != HudAssignments.Scope.DEFAULT
                ? new TuningValues.Draft(working.hud(target.type(), target.gun())) : working.base();
        // Shots from the previous target don't carry over
        previewShots.clear();
    }

    /** Switch target, staging the open one's edits first. */
    private void select(HudAssignments.Scope scope, @Nullable String key) {
        stageHud();
        target.scope = scope;
        // A null key keeps the current selection inside the new scope, as the scope buttons do.
        if (key != null) {
            target.select(key);
        }
        loadTarget();
        shareStatus = null;
        rebuildWidgets();
    }

    private void initRules() {
        for (HudAssignments.Scope scope : HudAssignments.Scope.values()) {
            // The scope buttons split W into thirds (x = 8, 64, 120), each 55 wide, and are
            // disabled for the current scope and for scopes that target.available rejects.
            Button b = button(X + W * scope.ordinal() / 3, row(0), 55,
                    label("scope." + key(scope)), () -> select(scope, null));
            b.active = scope != target.scope && target.available(scope);
        }
        // The default scope has no specific target, so there are no pickers to show.
        if (target.scope == HudAssignments.Scope.DEFAULT) {
            return;
        }
        button(X, row(2), 22, Component.literal("<"), () -> select(target.scope, target.step(-1)));
        button(X + 24, row(2), 120, label("held"), () -> select(target.scope, target.held()))
                .active = target.held() != null;
        button(X + W - 22, row(2), 22, Component.literal(">"), () -> select(target.scope, target.step(1)));
        // A query box finds a target by name
        EditBox search = addRenderableWidget(new EditBox(font, X, row(3), W - 47, H,
                label("search_hint")));
        search.setMaxLength(256);
        search.setHint(label("search_hint"));
        button(X + W - 45, row(3), 45, label("find"), () -> {
            // A search with no match leaves the target unchanged and shows the not-found message.
            String match = target.find(search.getValue());
            if (match != null) {
                select(target.scope, match);
            } else {
                shareStatus = "not_found";
            }
        });
        // Customize copies the draft into an override, Inherit drops the override
        boolean override = draft.changed() || working.overrides(target.type(), target.gun());
        button(X, row(4), W, label(override ? "inherit" : "customize"), () -> {
            if (override) {
                working.inherit(target.type(), target.gun());
            } else {
                working.setHud(target.type(), target.gun(), draft);
            }
            // Reloads the draft from `working` so that the rows show the inherited or newly stored
            // values.
            loadTarget();
            shareStatus = null;
            rebuildWidgets();
        });
    }

    /**
     * The lower-case enum name becomes the last part of a translation key, such as "mode.preset".
     */
    private static String key(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }

    private static <E extends Enum<E>> E next(E e) {
        E[] all = e.getDeclaringClass().getEnumConstants();
        // Wraps from the last constant back to the first.
        return all[(e.ordinal() + 1) % all.length];
    }

    private void addMeasure(ViewTuningConfig.Measure m, int index, boolean enabled) {
        // Measures are whole numbers: 0 places gives a factor of 1, so n is stored unchanged.
        addNumber(row(index), label(key(m)), m.min, m.max, draft.get(m.option), 0, enabled,
                label("int_range", m.min, m.max), n -> draft.set(m.option, n));
    }

    private void addDimension(ViewTuningConfig.Dimension d, int index, boolean enabled) {
        // The range hint is built on an empty component so that dot size can have its extra hint
        // appended.
        MutableComponent help = Component.empty().append(label("geometry_range", d.min, d.max));
        if (d == ViewTuningConfig.Dimension.DOT_SIZE) {
            help.append(" ").append(label("dot_size_hint"));
        }
        addNumber(row(index), label(key(d)), d.min, d.max, draft.get(d.option), 2, enabled, help,
                n -> draft.set(d.option, n / 100.0));
    }

    private int previewRadius() {
        // Half the width left to the right of the panel, capped at 80. For example, width 400
        // gives (400 - 194) / 2 = 103, capped to 80, and width 250 gives 28.
        return Math.min(80, (width - X - W - 18) / 2);
    }

    private int previewX(int r) {
        // Centred on the screen unless that would overlap the panel. With r = 80 the centre is at
        // least 8 + 168 + 8 + 80 = 264.
        return Math.max(width / 2, X + W + 8 + r);
    }

    /** Copy and paste buttons for the open tab's share code. */
    private void shareButtons(int y) {
        // The open tab picks which group of values is encoded and decoded.
        TuningShare group = crosshairTab ? TuningShare.CROSSHAIR : TuningShare.POSITION;
        needsValid.add(button(X, y, HALF, label("copy"), () -> {
            minecraft.keyboardHandler.setClipboard(group.encode(draft));
            shareStatus = "copied";
        }));
        needsValid.add(button(X + HALF + 2, y, HALF, label("paste"), () -> {
            // decode writes into the draft when it succeeds, and the rebuild then shows the
            // imported values in every row. On failure the draft is left as it was and the status
            // shows an error.
            if (group.decode(minecraft.keyboardHandler.getClipboard(), draft)) {
                shareStatus = "imported";
                rebuildWidgets();
            } else {
                shareStatus = "bad_code";
            }
        }));
    }

    private void toggle(int x, ForgeConfigSpec.BooleanValue option, String key) {
        // Both toggles share row 4; the caller passes the x position of each half.
        needsValid.add(button(x, row(4), HALF, toggleLabel(key, option), () -> {
            draft.set(option, !draft.get(option));
            rebuildWidgets();
        }));
    }

    private Component toggleLabel(String key, ForgeConfigSpec.BooleanValue option) {
        return label("value", label(key),
                Component.translatable(draft.get(option) ? "options.on" : "options.off"));
    }

    /** Steps the vanilla crosshair preset, wrapping at both ends. */
    private void cyclePreset(int delta) {
        CrosshairType[] presets = CrosshairType.values();
        // floorMod wraps both ways. For example, stepping back from ordinal 0 goes to the last
        // preset, not to -1.
        draft.set(RenderConfig.CROSSHAIR_TYPE,
                presets[Math.floorMod(draft.get(RenderConfig.CROSSHAIR_TYPE).ordinal() + delta, presets.length)]);
    }

    /** One validity gate for every box: Save waits on the whole set of them. */
    private void validate(EditBox field, boolean valid) {
        // Also called by the colour picker, so each box that can be invalid updates the same set.
        if (valid) {
            invalid.remove(field);
        } else {
            invalid.add(field);
        }
        field.setTextColor(valid ? 0xFFE0E0E0 : 0xFFFF7777);
        // Cancel is never blocked; the other buttons wait for every box to be valid
        needsValid.forEach(button -> button.active = invalid.isEmpty());
    }

    private void resetPage() {
        shareStatus = null;
        // On the crosshair tab every crosshair option of the current draft is reset, whatever page
        // is open. On the model tab only the axes are reset.
        if (crosshairTab) {
            draft.reset(ViewTuningConfig.DYNAMIC);
            draft.reset(ViewTuningConfig.SHAPE);
            draft.reset(ViewTuningConfig.TEXTURE_CENTER);
            draft.reset(ViewTuningConfig.MODE);
            draft.reset(RenderConfig.CROSSHAIR_TYPE);
            for (ViewTuningConfig.Measure measure : ViewTuningConfig.Measure.values()) {
                draft.reset(measure.option);
            }
            for (ViewTuningConfig.Dimension d : ViewTuningConfig.Dimension.values()) {
                draft.reset(d.option);
            }
            // Preview shots are cleared along with the kick and recovery values they were fired
            // under.
            previewShots.clear();
            draft.reset(ViewTuningConfig.RGB);
            draft.reset(ViewTuningConfig.DOT);
            draft.reset(ViewTuningConfig.OUTLINE);
        } else {
            for (ViewTuningConfig.Axis axis : ViewTuningConfig.Axis.values()) {
                draft.reset(axis.option);
            }
        }
        // Rebuilding refills every row from the reset values and clears the validity set.
        rebuildWidgets();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        // A translucent fill behind the panel, matching the 226-pixel height used in init.
        gui.fill(X - 4, top - 2, X + W + 4, top + 226, 0xDD172028);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float delta) {
        if (!isCurrentAccount()) {
            // Renders nothing rather than the previous account's staged draft
            return;
        }
        // Invalid input takes precedence over a failed save, which in turn takes precedence over
        // the name of what is being edited.
        Component heading = !invalid.isEmpty() ? label("invalid")
                : saveFailed ? label("save_failed")
                : !crosshairTab ? title
                : target.scope == HudAssignments.Scope.DEFAULT ? label("editing_default")
                : label("value", label("scope." + key(target.scope)), target.name(target.key()));
        // The heading is cut to the panel width and shown in red while there is an error.
        gui.text(font, font.plainSubstrByWidth(heading.getString(), W - 2),
                X + 1, top + 5, invalid.isEmpty() && !saveFailed ? 0xFFFFFFFF : 0xFFFF9999, false);
        if (crosshairTab) {
            ViewTuningConfig.Mode mode = draft.get(ViewTuningConfig.MODE);
            switch (page) {
                case STYLE -> {
                    if (mode == ViewTuningConfig.Mode.PRESET) {
                        // Name of the selected preset, between the arrows
                        gui.centeredText(font, draft.get(RenderConfig.CROSSHAIR_TYPE).name(),
                                X + W / 2, row(1) + 5, 0xFFFFFFFF);
                    }
                    if (!draft.get(ViewTuningConfig.DYNAMIC)) {
                        hint(gui, label(mode == ViewTuningConfig.Mode.PNG
                                ? "png_hint" : "spread_hint"), row(4));
                    }
                }
                case GEOMETRY -> {
                    if (mode != ViewTuningConfig.Mode.DESIGNER) {
                        hint(gui, label("center_hint"), row(4));
                    } else if (draft.get(ViewTuningConfig.SHAPE) == ViewTuningConfig.Shape.RING) {
                        hint(gui, label("ring_hint"), row(2) + 4);
                    }
                }
                case COLOR -> {
                    // Labelled swatch of the current colour
                    gui.text(font, label("rgb"), X + 2, row(4) + 5, 0xFFFFFFFF, false);
                    gui.fill(X + 72, row(4) + 3, X + 84, row(4) + 15,
                            0xFF000000 | draft.get(ViewTuningConfig.RGB));
                }
                case SHARE -> {
                    hint(gui, label("share_hint"), row(2));
                    status(gui, row(1) + 4);
                }
                case RULES -> {
                    if (target.scope == HudAssignments.Scope.DEFAULT) {
                        hint(gui, label("rule_hint"), row(2));
                    } else {
                        gui.text(font, font.plainSubstrByWidth(
                                target.name(target.key()).getString(), W - 4), X + 2, row(1) + 5, 0xFFFFFFFF, false);
                        if (shareStatus != null) {
                            status(gui, row(5) + 4);
                        } else {
                            // The id identifies the rule where its name would not
                            gui.text(font, font.plainSubstrByWidth(target.key(), W - 4),
                                    X + 2, row(5) + 4, 0xFFE0E7E9, false);
                        }
                    }
                }
            }
            // The preview is drawn on every crosshair page, not only on STYLE.
            int r = previewRadius();
            int cx = previewX(r);
            int cy = height / 2;
            if (r > 4) {
                // Dark and light halves, to check the crosshair against both
                gui.fill(cx - r, cy - r, cx, cy + r, 0xFF35414B);
                gui.fill(cx, cy - r, cx + r, cy + r, 0xFF8D999E);
                gui.centeredText(font, label("preview"), cx, cy - r - 12, 0xFFFFFFFF);
                // The crosshair is drawn 3 pixels inside the square, with the kick state sampled
                // for the current time.
                GunCrosshair.draw(gui, cx, cy, draft, r - 3, previewShots.sample(Util.getMillis()));
            }
        } else {
            // The model tab shows its hint and share status beneath the axis rows and share
            // buttons.
            hint(gui, label("model_hint"), top + 102);
            status(gui, top + 163);
        }
        super.extractRenderState(gui, mouseX, mouseY, delta);
    }

    private void status(GuiGraphicsExtractor gui, int y) {
        if (shareStatus != null) {
            // Only "bad_code" is shown in red; every other status, "not_found" included, is shown
            // in green.
            gui.text(font, label(shareStatus), X + 2, y,
                    shareStatus.equals("bad_code") ? 0xFFFF9999 : 0xFF9EEDB5, false);
        }
    }

    private void hint(GuiGraphicsExtractor gui, Component message, int y) {
        // Wraps the message to the panel width, drawing one font line per wrapped segment.
        for (FormattedCharSequence line : font.split(message, W - 4)) {
            gui.text(font, line, X + 2, y, 0xFFE0E7E9, false);
            y += font.lineHeight;
        }
    }

    @Override
    public void onClose() {
        // Goes back to the screen this was opened from; `working` is simply discarded unless Save
        // stored it.
        minecraft.gui.setScreen(parent);
    }

    /** A slider whose label stays the field name; the box beside it shows the number. */
    private static final class Slider extends AbstractSliderButton {
        private final Component name;
        private final int min;
        private final int max;
        private final IntConsumer change;

        Slider(int x, int y, int width, Component name, int min, int max, int current,
                IntConsumer change) {
            // Starts at 0.0, and sync then sets the real position.
            super(x, y, width, H, name, 0.0);
            this.name = name;
            this.min = min;
            this.max = max;
            this.change = change;
            sync(current);
        }

        private void sync(int n) {
            // Normalises a step to the range 0 to 1. For example, with min 50 and max 400, 225
            // gives 0.5.
            value = (n - min) / (double) (max - min);
            updateMessage();
        }

        private int number() {
            // The inverse of sync, rounded to the nearest whole step.
            return min + (int) Math.round(value * (max - min));
        }

        @Override
        protected void applyValue() {
            // Runs when the player drags the slider, and forwards the step to addNumber's
            // callback.
            change.accept(number());
        }

        @Override
        protected void updateMessage() {
            // The label always stays the field name, because the box beside the slider shows the
            // number.
            setMessage(name);
        }
    }
}
