// Stand-in for Minecraft's ItemModelResolver: fills an item render state for a stack from the item's
// model definition (assets/<ns>/items/<item>.json, its "model" read by the type ids of ItemModels).
// The game's own types are read here: minecraft:model (a model id, tinted by its tint sources, of
// which minecraft:dye is known), minecraft:select (by a select property's value) and
// minecraft:condition (by a conditional property, minecraft:has_component among them); no model
// files are loaded. An item with no definition keeps a plain state.
package net.minecraft.client.renderer.item;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    private final Map<Identifier, Optional<ItemModel>> models = new LinkedHashMap<>();

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, Level level,
                                 ItemOwner owner, int seed) {
        output.clear();
        if (!stack.isEmpty()) {
            output.displayContext = displayContext;
            output.stack = stack.copy();
            Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Each item's definition is read once and kept, even when it is absent. An item with
            // no definition gets no layers here, whereas the game falls back to its missing model.
            models.computeIfAbsent(item, ItemModelResolver::load).ifPresent(model ->
                    model.update(output, stack, this, displayContext, level instanceof ClientLevel client ? client : null, owner, seed));
        }
    }

    private static Optional<ItemModel> load(Identifier item) {
        Identifier file = Identifier.fromNamespaceAndPath(item.getNamespace(), "items/" + item.getPath() + ".json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (Reader reader = resource.get().openAsReader()) {
            return Optional.of(bake(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model")));
        } catch (Exception e) {
            // A definition that fails to parse throws here, whereas the game logs the failure and
            // uses its missing model.
            throw new IllegalStateException("Bad item model definition " + file, e);
        }
    }

    private static ItemModel bake(JsonObject model) {
        Map<String, JsonElement> fields = new LinkedHashMap<>();
        model.entrySet().forEach(entry -> fields.put(entry.getKey(), entry.getValue()));
        Identifier type = Identifier.parse(model.get("type").getAsString());
        switch (type.toString()) {
            case "minecraft:model" -> {
                List<Integer> tints = new ArrayList<>();
                // Only the dye tint source is accepted. The game also has constant, grass, potion,
                // team and other sources, which throw here.
                for (JsonElement tint : model.has("tints") ? model.getAsJsonArray("tints") : new com.google.gson.JsonArray()) {
                    if (!tint.getAsJsonObject().get("type").getAsString().equals("minecraft:dye")) {
                        throw new IllegalArgumentException("Unknown tint source " + tint);
                    }
                    // The default must be a plain integer here, whereas the game also reads a
                    // colour given as a list of floats.
                    tints.add(tint.getAsJsonObject().get("default").getAsInt());
                }
                return new Model(Identifier.parse(model.get("model").getAsString()), tints);
            }
            case "minecraft:select" -> {
                SelectItemModelProperty.Type<?, ?> property = SelectItemModelProperties.ID_MAPPER.getValue(Identifier.parse(model.get("property").getAsString()));
                return select(property, fields, model);
            }
            case "minecraft:condition" -> {
                String property = model.get("property").getAsString();
                // For has_component, any ignore_default field is ignored here and plain presence
                // on the stack is tested.
                ConditionalItemModelProperty condition = property.equals("minecraft:has_component")
                        ? hasComponent(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(model.get("component").getAsString())))
                        : ConditionalItemModelProperties.ID_MAPPER.getValue(Identifier.parse(property)).decode(JsonOps.INSTANCE, fields).getOrThrow();
                return new Condition(condition, bake(model.getAsJsonObject("on_true")), bake(model.getAsJsonObject("on_false")));
            }
            default -> {
                MapCodec<? extends ItemModel.Unbaked> codec = ItemModels.ID_MAPPER.getValue(type);
                return codec.decode(JsonOps.INSTANCE, fields).getOrThrow().bake();
            }
        }
    }

    private static <T> ItemModel select(SelectItemModelProperty.Type<?, T> type, Map<String, JsonElement> fields, JsonObject model) {
        SelectItemModelProperty<T> property = type.codec().decode(JsonOps.INSTANCE, fields).getOrThrow();
        Map<T, ItemModel> cases = new LinkedHashMap<>();
        for (JsonElement entry : model.getAsJsonArray("cases")) {
            JsonElement when = entry.getAsJsonObject().get("when");
            ItemModel caseModel = bake(entry.getAsJsonObject().getAsJsonObject("model"));
            for (JsonElement value : when.isJsonArray() ? when.getAsJsonArray().asList() : List.of(when)) {
                cases.put(type.valueCodec().decode(JsonOps.INSTANCE, value).getOrThrow(), caseModel);
            }
        }
        // With no fallback and no matching case, nothing is drawn here, whereas the game uses its
        // missing model.
        ItemModel fallback = model.has("fallback") ? bake(model.getAsJsonObject("fallback")) : null;
        return (output, stack, resolver, context, level, owner, seed) -> {
            ItemModel chosen = cases.getOrDefault(property.get(stack, level, owner instanceof LivingEntity living ? living : null, seed, context), fallback);
            if (chosen != null) {
                chosen.update(output, stack, resolver, context, level, owner, seed);
            }
        };
    }

    private static ConditionalItemModelProperty hasComponent(DataComponentType<?> component) {
        return new ConditionalItemModelProperty() {
            @Override
            public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
                return stack.has(component);
            }

            @Override
            public MapCodec<? extends ConditionalItemModelProperty> type() {
                return MapCodec.unit(this);
            }
        };
    }

    /** A model by its id, with a tint layer per tint source: the stack's dye colour, else the default. */
    private record Model(Identifier id, List<Integer> tints) implements ItemModel {
        @Override
        public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                           ClientLevel level, ItemOwner owner, int seed) {
            output.appendModelIdentityElement(id);
            int[] layers = output.newLayer().prepareTintLayers(tints.size());
            DyedItemColor dye = stack.get(DataComponents.DYED_COLOR);
            for (int i = 0; i < layers.length; i++) {
                layers[i] = dye == null ? tints.get(i) : ARGB.opaque(dye.rgb());
            }
        }
    }

    private record Condition(ConditionalItemModelProperty property, ItemModel onTrue, ItemModel onFalse) implements ItemModel {
        @Override
        public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                           ClientLevel level, ItemOwner owner, int seed) {
            (property.get(stack, level, owner instanceof LivingEntity living ? living : null, seed, displayContext) ? onTrue : onFalse)
                    .update(output, stack, resolver, displayContext, level, owner, seed);
        }
    }
}
