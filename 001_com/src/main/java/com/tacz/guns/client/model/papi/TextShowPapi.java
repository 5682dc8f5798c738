package com.tacz.guns.client.model.papi;

import com.tacz.guns.client.resource.pojo.display.gun.TextShow;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;

/**
 * Fills the text a gun model shows: each {@code {name}} placeholder becomes what it reads from the
 * gun; {@code {rangefinder}} is the readout of the text's own rangefinder.
 */
public final class TextShowPapi {
    private static final Map<String, Function<ItemStack, String>> PAPI = Map.of(AmmoCountPapi.NAME, new AmmoCountPapi());
    private static final String RANGEFINDER = "{rangefinder}";

    private TextShowPapi() {
    }

    public static String fill(ItemStack stack, TextShow show) {
        String text = show.getText();
        for (Map.Entry<String, Function<ItemStack, String>> papi : PAPI.entrySet()) {
            String placeholder = "{" + papi.getKey() + "}";
            if (text.contains(placeholder)) {
                text = text.replace(placeholder, papi.getValue().apply(stack));
            }
        }
        return text.contains(RANGEFINDER) ? text.replace(RANGEFINDER, RangefinderReadout.read(stack, show.getRangefinder())) : text;
    }
}
