package com.tacz.guns.client.particle.bedrock.particle.data;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangContext;
import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

/**
 * A curve bound to a variable each time curves are bound: the input over the horizontal range
 * picks a point between evenly spaced nodes, linearly or as a Catmull-Rom spline.
 */
public record ParticleCurve(String variable, boolean catmullRom, MolangExpression input, MolangExpression range,
                            double[] nodes) {
    public double evaluate(MolangContext<?> context) {
        if (nodes.length == 0) {
            return 0;
        }
        double range = this.range.evaluate(context);
        double t = range == 0 ? 0 : input.evaluate(context) / range;
        if (catmullRom) {
            // The first and last nodes only steer the spline; it runs from node 1 to node n-2.
            int segments = nodes.length - 3;
            if (segments < 1) {
                return nodes[Math.min(1, nodes.length - 1)];
            }
            double x = Math.clamp(t, 0, 1) * segments;
            int i = Math.min((int) x, segments - 1);
            double f = x - i;
            double p0 = nodes[i], p1 = nodes[i + 1], p2 = nodes[i + 2], p3 = nodes[i + 3];
            return 0.5 * (2 * p1 + (-p0 + p2) * f + (2 * p0 - 5 * p1 + 4 * p2 - p3) * f * f
                    + (-p0 + 3 * p1 - 3 * p2 + p3) * f * f * f);
        }
        double x = Math.clamp(t, 0, 1) * (nodes.length - 1);
        int i = Math.min((int) x, nodes.length - 2);
        if (i < 0) {
            return nodes[0];
        }
        return nodes[i] + (nodes[i + 1] - nodes[i]) * (x - i);
    }
}
