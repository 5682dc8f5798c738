/**
 * Makes parameters in this package's types non-null by default, unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package cn.syvenia.tacz.compat.rei.category;

import javax.annotation.ParametersAreNonnullByDefault;
