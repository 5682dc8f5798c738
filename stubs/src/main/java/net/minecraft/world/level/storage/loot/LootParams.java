// Stand-in for Minecraft's LootParams: the level and the values a loot roll reads, such as the
// broken block's block entity.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class LootParams {
    private LootParams() {
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParams.Param<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withParameter(LootContextParams.Param<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParams.Param<T> param, T value) {
            // A null value leaves any earlier value of the parameter in place, unlike Minecraft's
            // builder, which removes it.
            if (value != null) {
                params.put(param, value);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParams.Param<T> param) {
            return (T) params.get(param);
        }
    }
}
