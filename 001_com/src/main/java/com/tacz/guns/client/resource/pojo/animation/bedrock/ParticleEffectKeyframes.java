/*
 * Record holding one object animation particle channel as keyframe data.
 */
package com.tacz.guns.client.resource.pojo.animation.bedrock;

import com.tacz.guns.api.client.animation.ObjectAnimationParticleChannel;

public record ParticleEffectKeyframes(ObjectAnimationParticleChannel channel) {
}
