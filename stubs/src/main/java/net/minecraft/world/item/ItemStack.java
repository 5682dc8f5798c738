// Stand-in for Minecraft's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Holds an item, a count and a mutable map of data components seeded from the item's defaults, and
 * converts a stack to its save and wire forms.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** {id, count, components: {id: value}}; only components whose type has a codec are saved. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops) {
            // Every component is saved, defaults included, unlike the game, which saves only the
            // differences from the item's defaults; a removed default is not recorded, so it comes
            // back on decode.
            Map<String, T> components = new LinkedHashMap<>();
            stack.components.forEach((type, value) -> encodeComponent(type, value, ops)
                    .ifPresent(encoded -> components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encoded)));
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put("count", ops.createInt(stack.getCount()));
            if (!components.isEmpty()) {
                map.put("components", ops.createMap(components));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Identifier id = map.containsKey("id") ? ops.getStringValue(map.get("id")).result().map(Identifier::tryParse).orElse(null) : null;
                Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
                if (item == null) {
                    return DataResult.error(() -> "Unknown item: " + id);
                }
                int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
                ItemStack stack = new ItemStack(item, count);
                if (map.containsKey("components")) {
                    ops.getMap(map.get("components")).result().ifPresent(encoded -> encoded.forEach((key, value) -> {
                        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
                        if (type != null && type.codec() != null) {
                            type.codec().parse(ops, value).result().ifPresent(decoded -> stack.components.put(type, decoded));
                        }
                    }));
                }
                return DataResult.success(stack);
            });
        }
    };
    /** Wire form: the count as a VarInt (0 for an empty stack), then the stack in CODEC's NBT form. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, stack) -> {
                // The game's wire form differs: after the count it sends the item's registry id
                // and a component patch, not NBT.
                buf.writeVarInt(stack.getCount());
                if (!stack.isEmpty()) {
                    buf.writeNbt(CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, stack)
                            .getOrThrow(io.netty.handler.codec.EncoderException::new));
                }
            }, buf -> {
                int count = buf.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                ItemStack stack = CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, buf.readNbt())
                        .getOrThrow(io.netty.handler.codec.DecoderException::new);
                stack.setCount(count);
                return stack;
            });
    /** As OPTIONAL_STREAM_CODEC, but an empty stack is refused both ways. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, stack) -> {
                if (stack.isEmpty()) {
                    throw new io.netty.handler.codec.EncoderException("Empty ItemStack not allowed");
                }
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            }, buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) {
                    throw new io.netty.handler.codec.DecoderException("Empty ItemStack not allowed");
                }
                return stack;
            });
    @SuppressWarnings("unchecked")
    private static <T, V> java.util.Optional<T> encodeComponent(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec() == null ? java.util.Optional.empty() : type.codec().encodeStart(ops, (V) value).result();
    }

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.defaultComponents());
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Whether the item is in the tag, as the data packs define it. */
    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        // Reads the item's property, unlike the game, which reads the stack's max stack size
        // component, so setting that component here changes nothing.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets the component to the other stack's value, or removes it where the other has none. */
    public <T> void copyFrom(DataComponentType<T> type, ItemStack other) {
        set(type, other.get(type));
    }

    public Map<DataComponentType<?>, Object> getComponents() {
        return java.util.Collections.unmodifiableMap(components);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /** The tooltip: the name, the item's lines, then the lines Fabric's ItemTooltipCallback listeners add. */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player,
            TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // Only these three sources feed the tooltip; the game also adds lines such as enchantments
        // and attribute modifiers.
        lines.add(getHoverName());
        if (!isEmpty()) {
            getItem().appendHoverText(this, context, net.minecraft.world.item.component.TooltipDisplay.DEFAULT, lines::add, flag);
        }
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
        return isEmpty() ? java.util.Optional.empty() : getItem().getTooltipImage(this);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public boolean hasFoil() {
        return !isEmpty() && item.isFoil(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
