/*
 * An EMI category that passes the id and icon to the superclass and returns the name given at
 * construction, rather than one built from the id.
 */
package com.tacz.guns.compat.emi;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class TaczEmiCategory extends EmiRecipeCategory {
    private final class_2561 name;

    public TaczEmiCategory(class_2960 id, EmiStack icon, class_2561 name) {
        super(id, icon);
        this.name = name;
    }

    @Override
    public class_2561 getName() {
        return name;
    }
}
