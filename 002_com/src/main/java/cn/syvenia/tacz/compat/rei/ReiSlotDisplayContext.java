package cn.syvenia.tacz.compat.rei;

import com.tacz.guns.platform.Platform;

import net.minecraft.class_10352;
import net.minecraft.class_10363;
import net.minecraft.class_1937;
import net.minecraft.class_310;

public final class ReiSlotDisplayContext {
    private ReiSlotDisplayContext() {
    }

    public static class_10352 get() {
        // ClientLevel is only referenced after the physical-client check, so its client-only code
        // is never loaded elsewhere; a null level takes the fallback branch.
        class_1937 level = Platform.INSTANCE.isPhysicalClient() ? ClientLevel.get() : null;
        return level != null
                ? class_10363.method_65008(level)
                : new class_10352.class_10353().method_64971(class_10363.field_54907);
    }

    /**
     * 客户端专用的访问放在内部类中, 仅在物理客户端上才会被加载。
     */
    private static final class ClientLevel {
        static class_1937 get() {
            return class_310.method_1551().field_1687;
        }
    }
}
