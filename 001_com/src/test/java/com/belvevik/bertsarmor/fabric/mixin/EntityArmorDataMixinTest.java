/*
 * Round-trips an entity's armor data through the save and load hooks, invoking them by reflection
 * with a null callback. It then checks that loading a tag without the data empties it, and that
 * saving empty data writes no BertsArmorData entry.
 */
package com.belvevik.bertsarmor.fabric.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.junit.jupiter.api.Test;

/** The armor data an entity saves and loads (the host applies no mixins: the hooks are called as Mixin would). */
class EntityArmorDataMixinTest {
    @Test
    void armorDataSurvivesSaveAndLoadAndAMissingKeyClearsIt() throws Exception {
        EntityArmorDataMixin saved = new EntityArmorDataMixin() { };
        // One chest integrity value is stored so that it can be traced across the save.
        saved.bertsarmor$data().putDouble("BertsArmorLastIntegrity_chest", 7.5);
        TagValueOutput output = TagValueOutput.createWithoutContext();
        // The hook is reached by reflection and called with null in place of its CallbackInfo.
        hook("bertsarmor$save", ValueOutput.class).invoke(saved, output, null);
        CompoundTag tag = output.buildResult();

        EntityArmorDataMixin loaded = new EntityArmorDataMixin() { };
        // A second, separate instance loads the tag, so the value can only have come through the
        // save.
        hook("bertsarmor$load", ValueInput.class).invoke(loaded, TagValueInput.create(tag), null);
        assertEquals(7.5, loaded.bertsarmor$data().getDoubleOr("BertsArmorLastIntegrity_chest", 0.0), 1e-9);

        // Loading a tag with no armor entry clears earlier data rather than keeping it.
        hook("bertsarmor$load", ValueInput.class).invoke(loaded, TagValueInput.create(new CompoundTag()), null);
        assertTrue(loaded.bertsarmor$data().isEmpty());
        TagValueOutput empty = TagValueOutput.createWithoutContext();
        hook("bertsarmor$save", ValueOutput.class).invoke(loaded, empty, null);
        // Empty data leaves no entry at all in the saved tag.
        assertFalse(empty.buildResult().contains("BertsArmorData"));
    }

    /**
     * Finds a hook that takes the given value type and a CallbackInfo, and opens it for reflective
     * calls.
     */
    private static Method hook(String name, Class<?> valueType) throws NoSuchMethodException {
        Method method = EntityArmorDataMixin.class.getDeclaredMethod(name, valueType,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo.class);
        method.setAccessible(true);
        return method;
    }
}
