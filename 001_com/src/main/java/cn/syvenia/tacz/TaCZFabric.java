package cn.syvenia.tacz;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric common entry point: sets going the common parts that nothing else starts.
 */
public class TaCZFabric implements ModInitializer {
    @Override
    public void onInitialize() {
    }
}
