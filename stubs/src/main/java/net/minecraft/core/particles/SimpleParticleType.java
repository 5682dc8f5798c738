// Stand-in for Minecraft's SimpleParticleType: a particle kind without options; it is its own options.
package net.minecraft.core.particles;

/**
 * Unlike Minecraft's class, this stub keeps a name, which is null when built from the boolean
 * constructor, and toString shows it.
 */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;

    public SimpleParticleType(boolean overrideLimiter) {
        this(null, overrideLimiter);
    }

    public SimpleParticleType(String name) {
        this(name, false);
    }

    private SimpleParticleType(String name, boolean overrideLimiter) {
        super(overrideLimiter);
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public com.mojang.serialization.MapCodec<SimpleParticleType> codec() {
        return com.mojang.serialization.MapCodec.unit(this);
    }

    @Override
    public net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return net.minecraft.network.codec.StreamCodec.unit(this);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public String toString() {
        return "SimpleParticleType[" + name + "]";
    }
}
