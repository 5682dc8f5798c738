// Stand-in for REI's PluginManager: whether a plugin reload is running.
package me.shedaniel.rei.api.common.plugins;

import me.shedaniel.rei.impl.common.plugins.ReloadManagerImpl;

public final class PluginManager {
    private PluginManager() {
    }

    public static boolean areAnyReloading() {
        return ReloadManagerImpl.countRunningReloadTasks() > 0;
    }
}
