// Stand-in for Minecraft's ItemAttributeModifiers: the attribute modifiers an item gives, per slot
// group. A modifier with the id of one already there for the same attribute replaces it.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        List<Entry> result = new ArrayList<>(modifiers.size() + 1);
        for (Entry entry : modifiers) {
            if (!(entry.attribute().equals(attribute) && entry.modifier().id().equals(modifier.id()))) {
                result.add(entry);
            }
        }
        result.add(new Entry(attribute, modifier, slot));
        return new ItemAttributeModifiers(List.copyOf(result));
    }

    /** Each modifier that applies in that slot, with its attribute. */
    public void forEach(net.minecraft.world.entity.EquipmentSlot slot, java.util.function.BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot)) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }
}
