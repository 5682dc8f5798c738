// Stand-in for Minecraft's ResolvableProfile: a player's profile as an item or block keeps it, here
// known by name, resolved to a skin when drawn.
package net.minecraft.world.item.component;

public record ResolvableProfile(String name) {
    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(name);
    }
}
