// Stand-in for Mojang's Brigadier: a message that is just a fixed string.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
