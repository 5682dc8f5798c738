/*
 * Saves a player model's changeable render state when it is built, so a render pass can alter the
 * model and put everything back in close(). The constructor copies the pose, scales and two flags
 * of every part reached from the twelve listed parts, seven model-level fields, and a restore
 * callback from PlayerAnimatorCompat. prepareArm changes one arm's pair of parts in between.
 * close() runs that callback before restoring parts and fields, so the values saved here win over
 * anything the callback writes to the same fields.
 */
package com.tacz.guns.client.animation.third;

import com.tacz.guns.compat.playeranimator.PlayerAnimatorCompat;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.HumanoidArm;

public final class PlayerModelRenderState implements AutoCloseable {
  private final PlayerModel<?> model;
  private final List<PartState> parts;
  private final float attackTime;
  private final float swimAmount;
  private final boolean crouching;
  private final boolean riding;
  private final boolean young;
  private final HumanoidModel.ArmPose leftArmPose;
  private final HumanoidModel.ArmPose rightArmPose;
  private final Runnable restoreAnimation;

  public PlayerModelRenderState(PlayerModel<?> model) {
    this.model = model;
    // Each listed part is expanded by m_171331_ into a stream of parts. distinct() removes parts
    // that are equal by equals, so a part reached from two roots is saved once and restored once.
    parts = Stream.of(model.f_102808_, model.f_102809_, model.f_102810_, model.f_102812_, model.f_102811_, model.f_102814_,
        model.f_102813_, model.f_103378_, model.f_103374_, model.f_103375_, model.f_103376_, model.f_103377_)
        .flatMap(ModelPart::m_171331_)
        .distinct()
        .map(PartState::new)
        .toList();
    attackTime = model.f_102608_;
    swimAmount = model.f_102818_;
    crouching = model.f_102817_;
    riding = model.f_102609_;
    young = model.f_102610_;
    leftArmPose = model.f_102815_;
    rightArmPose = model.f_102816_;
    // The callback is taken now, with the rest of the snapshot, and is only run later in close().
    restoreAnimation = PlayerAnimatorCompat.captureModelState(model);
  }

  /**
   * RIGHT changes f_102811_ and f_103375_. Any other value, including null, falls to the else
   * branch and changes f_102812_ and f_103374_. The change lasts until close() writes back the
   * visibility saved in the constructor.
   */
  public void prepareArm(HumanoidArm arm, boolean visible) {
    if (arm == HumanoidArm.RIGHT) {
      model.f_102811_.f_104207_ = visible;
      model.f_103375_.f_104207_ = visible;
    } else {
      model.f_102812_.f_104207_ = visible;
      model.f_103374_.f_104207_ = visible;
    }
  }

  @Override
  public void close() {
    // Runs first, so the part and field restores that follow overwrite any of the same values this
    // callback sets.
    restoreAnimation.run();
    parts.forEach(PartState::restore);
    model.f_102608_ = attackTime;
    model.f_102818_ = swimAmount;
    model.f_102817_ = crouching;
    model.f_102609_ = riding;
    model.f_102610_ = young;
    model.f_102815_ = leftArmPose;
    model.f_102816_ = rightArmPose;
  }

  /**
   * Immutable snapshot of one part: its pose from m_171308_, three scale values and two boolean
   * flags.
   */
  private record PartState(
      ModelPart part,
      PartPose pose,
      float xScale,
      float yScale,
      float zScale,
      boolean visible,
      boolean skipDraw
  ) {
    private PartState(ModelPart part) {
      this(part, part.m_171308_(), part.f_233553_, part.f_233554_, part.f_233555_, part.f_104207_, part.f_233556_);
    }

    /**
     * Writes each saved value back to the same part object, including the pose through m_171322_.
     */
    private void restore() {
      part.m_171322_(pose);
      part.f_233553_ = xScale;
      part.f_233554_ = yScale;
      part.f_233555_ = zScale;
      part.f_104207_ = visible;
      part.f_233556_ = skipDraw;
    }
  }
}
