// Stand-in for Minecraft's Options: the client settings the mods read, and the key bindings read
// from options.txt.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1,
            KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 0,
            KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 340,
            KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 70,
            KeyMapping.Category.GAMEPLAY);
    /** F1: the HUD is hidden. */
    public boolean hideGui;
    /** Every key mapping in the controls list; Fabric's KeyMappingHelper adds the mods' ones. */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyShift, keySwapOffhand};
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** Reads the key bindings saved in options.txt of the game folder ({@code key_<mapping>:<key>} lines). */
    public void load() {
        java.nio.file.Path file = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            if (!java.nio.file.Files.isRegularFile(file)) {
                return;
            }
            for (String line : java.nio.file.Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (line.startsWith("key_") && colon > 0) {
                    for (KeyMapping mapping : keyMappings) {
                        if (mapping.getName().equals(line.substring(4, colon))) {
                            mapping.setKey(com.mojang.blaze3d.platform.InputConstants.getKey(line.substring(colon + 1).trim()));
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
