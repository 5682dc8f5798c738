// Stand-in for Minecraft's SlotDisplay: what one place of a shown recipe holds.
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.world.item.Item;

public interface SlotDisplay {
    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }

    record ItemSlotDisplay(Item item) implements SlotDisplay {
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
    }
}
