// Stand-in for Mojang's DataFixerUpper DSL: only the name of a kind of data that fixers upgrade.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
