// Stand-in for NeoForge's ModConfigSpec as the Forge Config API Port provides it on Fabric. Same
// shape as the ForgeConfigSpec stand-in, whose behaviour it reuses: ModConfigSpec.BooleanValue and
// the other value types are the inherited member classes; only build() returns this type.
package net.neoforged.neoforge.common;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfigSpec extends ForgeConfigSpec {
    protected ModConfigSpec(Builder builder) {
        super(builder);
    }

    public static class Builder extends ForgeConfigSpec.Builder {
        @Override
        public ModConfigSpec build() {
            return new ModConfigSpec(this);
        }
    }
}
