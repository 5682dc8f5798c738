package com.tacz.guns.client.render.scope;

import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;

import org.joml.Vector3f;

/** Picks the reticle marks that still read without the mask: cubes thin in at least one direction. */
final class ReticleMarkFilter {
    /** In model pixels: a mark at most this thick is a thin line or dot. */
    private static final float THIN = 0.35F;

    private ReticleMarkFilter() {
    }

    static boolean isThinMark(BedrockCube cube) {
        Vector3f min = new Vector3f(Float.MAX_VALUE), max = new Vector3f(-Float.MAX_VALUE);
        for (BedrockPolygon polygon : cube.getPolygons()) {
            for (Vector3f vertex : polygon.positions()) {
                min.min(vertex);
                max.max(vertex);
            }
        }
        Vector3f size = max.sub(min);
        int thin = (size.x <= THIN ? 1 : 0) + (size.y <= THIN ? 1 : 0) + (size.z <= THIN ? 1 : 0);
        // A mark is flat (one thin axis is its depth) and narrow in at least one more direction.
        return thin >= 2;
    }
}
