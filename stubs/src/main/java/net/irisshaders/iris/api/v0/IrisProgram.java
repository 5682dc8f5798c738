// Stand-in for Iris's IrisProgram: the shader-pack programs a pipeline can be drawn with.
package net.irisshaders.iris.api.v0;

public enum IrisProgram {
    ENTITIES, ENTITIES_TRANSLUCENT, HAND, HAND_TRANSLUCENT, EMISSIVE_ENTITIES, LINES, BASIC
}
