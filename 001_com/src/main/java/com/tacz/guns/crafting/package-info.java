/**
 * Treats method parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.tacz.guns.crafting;

import javax.annotation.ParametersAreNonnullByDefault;
