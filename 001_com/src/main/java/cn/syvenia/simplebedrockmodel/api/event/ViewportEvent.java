package cn.syvenia.simplebedrockmodel.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Camera;

/** Fired while the frame's camera is set up: its angles, then its field of view; listeners may change them. */
public final class ViewportEvent {
    public static final Event<CameraCallback> CAMERA = EventFactory.createArrayBacked(CameraCallback.class, listeners -> event -> {
        for (CameraCallback listener : listeners) listener.onComputeCameraAngles(event);
    });
    public static final Event<FovCallback> FOV = EventFactory.createArrayBacked(FovCallback.class, listeners -> event -> {
        for (FovCallback listener : listeners) listener.onComputeFov(event);
    });

    private ViewportEvent() {
    }

    @FunctionalInterface
    public interface CameraCallback {
        void onComputeCameraAngles(ComputeCameraAngles event);
    }

    @FunctionalInterface
    public interface FovCallback {
        void onComputeFov(ComputeFov event);
    }

    /** The camera's yaw, pitch and roll in degrees for this frame. */
    public static final class ComputeCameraAngles {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        /** What the camera's mixin calls once the camera is set up; the angles after every listener. */
        public static ComputeCameraAngles post(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            ComputeCameraAngles event = new ComputeCameraAngles(camera, partialTick, yaw, pitch, roll);
            CAMERA.invoker().onComputeCameraAngles(event);
            return event;
        }

        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }

    /** The field of view in degrees for this frame. */
    public static final class ComputeFov {
        private final double partialTick;
        private double fov;

        public ComputeFov(Camera camera, double partialTick, double fov, boolean usedConfiguredFov) {
            this.partialTick = partialTick;
            this.fov = fov;
        }

        /** What the game renderer's mixin calls for the frame's field of view; the value after every listener. */
        public static double post(Camera camera, double partialTick, double fov, boolean usedConfiguredFov) {
            ComputeFov event = new ComputeFov(camera, partialTick, fov, usedConfiguredFov);
            FOV.invoker().onComputeFov(event);
            return event.getFOV();
        }

        public double getPartialTick() { return partialTick; }
        public double getFOV() { return fov; }
        public void setFOV(double fov) { this.fov = fov; }
    }
}
