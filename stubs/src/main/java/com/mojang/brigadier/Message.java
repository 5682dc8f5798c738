// Stand-in for Mojang's Brigadier: a message shown to the user (error text, tooltips).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
