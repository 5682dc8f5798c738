// Stand-in for Mojang's DataFixerUpper DataFixer: upgrades saved data of one kind between data versions.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
