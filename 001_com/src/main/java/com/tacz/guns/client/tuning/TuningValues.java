/*
 * Supplies tuning values through a single lookup keyed by a Forge config option. DEFAULTS answers
 * each lookup with the option's declared default, visible chooses between the tuning screen's
 * draft and the current saved profile, and Draft keeps sparse edits over a fallback source so
 * unedited options read through to it.
 */
package com.tacz.guns.client.tuning;

import com.tacz.guns.client.gui.ViewTuningScreen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;

/** Read-only view of client-owned tuning values. */
public interface TuningValues {
    TuningValues DEFAULTS = ForgeConfigSpec.ConfigValue::getDefault;

    <T> T get(ForgeConfigSpec.ConfigValue<T> option);

    /** The draft being edited when one is open for the current account, otherwise the saved profile. */
    static TuningValues visible() {
        var mc = Minecraft.getInstance();
        // The draft is used only while the tuning screen is open and reports isCurrentAccount; any
        // other screen falls back to the saved profile.
        if (mc.gui.screen() instanceof ViewTuningScreen editor && editor.isCurrentAccount()) {
            return editor.draft();
        }
        return TuningProfiles.current().base();
    }

    /** A sparse overlay over another value source. */
    final class Draft implements TuningValues {
        private final TuningValues fallback;
        private final Map<ForgeConfigSpec.ConfigValue<?>, Object> edits = new HashMap<>();

        public Draft() {
            this(DEFAULTS);
        }

        public Draft(TuningValues fallback) {
            this.fallback = fallback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(ForgeConfigSpec.ConfigValue<T> option) {
            var value = edits.get(option);
            // A null entry counts as absent, so setting an option to null makes it read through to
            // the fallback instead of returning null.
            return value == null ? fallback.get(option) : (T) value;
        }

        public <T> void set(ForgeConfigSpec.ConfigValue<T> option, T value) {
            edits.put(option, value);
        }

        /**
         * Stores the default as an explicit edit rather than removing the entry, so changed
         * becomes true and the default hides whatever the fallback holds.
         */
        public <T> void reset(ForgeConfigSpec.ConfigValue<T> option) {
            set(option, option.getDefault());
        }

        void merge(Draft validated) {
            edits.putAll(validated.edits);
        }

        public boolean changed() {
            return !edits.isEmpty();
        }
    }
}
