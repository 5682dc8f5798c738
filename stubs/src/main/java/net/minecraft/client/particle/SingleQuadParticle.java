// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one coloured quad of a sprite, in its layer.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Colour, alpha and sprite are only stored here: this stub has no code that draws the quad, unlike
 * the game's class, which renders it.
 */
public abstract class SingleQuadParticle extends Particle {
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    public enum Layer {
        OPAQUE, TRANSLUCENT
    }
}
