// Stand-in for PlayerAnimationLib's AnimationData: the state of the player an animation is applied to.
package com.zigythebird.playeranimcore.animation;

public class AnimationData {
}
