// Stand-in for Minecraft's ContextKeySet: which keys a context map may hold (the stand-in names none).
package net.minecraft.util.context;

public class ContextKeySet {
}
