// Stand-in for NeoForge's config spec contract, as the Forge Config API Port carries it to Fabric:
// what ConfigRegistry needs from a spec (ForgeConfigSpec and ModConfigSpec) to bind a loaded file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Fixes missing or invalid entries of the loaded data to defaults, then reads through it. */
    void acceptConfig(CommentedConfig config);
}
