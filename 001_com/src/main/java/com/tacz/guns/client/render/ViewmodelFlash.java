package com.tacz.guns.client.render;

import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.compat.iris.IrisCompat;

import java.util.function.IntConsumer;

import net.minecraft.world.item.ItemStack;

/**
 * Muzzle flash lighting for the first-person viewmodel. Without a shader pack the flash-lit light value is
 * passed to the draw directly; with one, the ambient light is kept and the block-light increase is exposed
 * as {@link #gain()} while drawing.
 */
public final class ViewmodelFlash {
    private static final ScopedValue<Float> GAIN = ScopedValue.newInstance();

    public static void submit(ItemStack gun, int ambient, IntConsumer draw) {
        int lit = NativeMuzzleEffects.flashLight(gun, ambient);
        if (lit != ambient && IrisCompat.hasActiveIrisPack()) {
            // Compares only the block-light nibble (bits 4-7). Example: ambient 0x30, lit 0xC0
            // gives (12 - 3) / 15 = 0.6. A lower lit value gives a negative gain.
            float gain = (((lit >> 4) & 0xF) - ((ambient >> 4) & 0xF)) / 15.0F;
            // The gain is visible to gain() only during this draw call on this thread.
            ScopedValue.where(GAIN, gain).run(() -> draw.accept(ambient));
        } else {
            draw.accept(lit);
        }
    }

    /**
     * Returns 0 outside a shader-pack submit, including when the flash did not change the light.
     */
    public static float gain() { return GAIN.orElse(0.0F); }

    private ViewmodelFlash() {}
}
