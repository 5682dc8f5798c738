/*
 * Holds the laser-beam texture identifier as a constant; the private constructor prevents any
 * instance.
 */
package com.tacz.guns.client.model.functional;

import net.minecraft.resources.Identifier;

/** Laser beams of gun attachments. */
public final class BeamRenderer {
    public static final Identifier LASER_BEAM_TEXTURE = Identifier.fromNamespaceAndPath("tacz", "textures/entity/beam.png");

    private BeamRenderer() {
    }
}
