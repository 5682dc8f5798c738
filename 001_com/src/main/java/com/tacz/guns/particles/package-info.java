/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.tacz.guns.particles;

import javax.annotation.ParametersAreNonnullByDefault;
