// Stand-in for Minecraft's CriterionTrigger: a trigger type that advancement criteria name; the
// criteria listen on a player's advancements and are awarded when the trigger fires.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.server.PlayerAdvancements;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener);

    Codec<T> codec();

    record Listener<T extends CriterionTriggerInstance>(T trigger, Identifier advancement, String criterion) {
        public void run(PlayerAdvancements advancements) {
            advancements.award(advancement, criterion);
        }
    }
}
