// Stand-in for Minecraft's MobEffect: a kind of status effect, registered in the mob effect registry.
package net.minecraft.world.effect;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }
}
