/**
 * Makes parameters in this package non-null by default and adds two further package annotations.
 */
@ParametersAreNonnullByDefault
@class_6328
@class_6319
package com.tacz.guns.compat.jrei.rei.category;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.class_6319;
import net.minecraft.class_6328;
