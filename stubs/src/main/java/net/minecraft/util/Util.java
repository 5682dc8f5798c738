// Stand-in for Minecraft's Util: the millisecond clock, make, and the platform's file browser (the
// host opens none).
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    /** Hands the value to the initializer, then returns it. */
    public static <T> T make(T value, java.util.function.Consumer<? super T> initializer) {
        initializer.accept(value);
        return value;
    }

    public static OS getPlatform() {
        return OS.INSTANCE;
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static final class OS {
        static final OS INSTANCE = new OS();

        public void openPath(java.nio.file.Path path) {
        }
    }
}
