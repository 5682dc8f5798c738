package com.tacz.guns.client.model.bedrock;

import java.util.List;

import org.joml.Vector3f;

/** One face of a cube: four corners in model pixels relative to the part, their UVs (0..1) and the face normal. */
public record BedrockPolygon(List<Vector3f> positions, float[] us, float[] vs, Vector3f normal) {
}
