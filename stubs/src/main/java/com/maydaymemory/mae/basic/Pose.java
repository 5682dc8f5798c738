// Stand-in for mae's Pose (an animation library): a skeleton pose that an animation instance gives.
package com.maydaymemory.mae.basic;

public interface Pose {
}
