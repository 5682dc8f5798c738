/*
 * Two lighting modes for a Bedrock part: shaded or unshaded.
 */
package com.tacz.guns.compat.ar;

public enum BedrockPartLightingMode {
    SHADED,
    UNSHADED
}
