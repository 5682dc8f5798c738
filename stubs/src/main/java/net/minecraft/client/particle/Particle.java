// Stand-in for Minecraft's Particle: a client particle with a position, motion and lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z, xd, yd, zd;
    protected int age;
    /**
     * Fixed here; the game's constructor picks a random lifetime.
     */
    protected int lifetime = 20;
    protected float quadSize = 0.1F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    public Particle scale(float scale) {
        quadSize *= scale;
        return this;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // No gravity, friction or collision here, unlike the game.
        x += xd;
        y += yd;
        z += zd;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public double x() {
        return x;
    }
}
