// Stand-in for Minecraft's ItemModelResolver: fills an item render state for a stack from the item's
// model definition (assets/<ns>/items/<item>.json, its "model" read by the type ids of ItemModels).
// An item with no definition keeps a plain state.
package net.minecraft.client.renderer.item;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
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
            JsonObject model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
            MapCodec<? extends ItemModel.Unbaked> codec = ItemModels.ID_MAPPER.getValue(Identifier.parse(model.get("type").getAsString()));
            Map<String, JsonElement> fields = new LinkedHashMap<>();
            model.entrySet().forEach(entry -> fields.put(entry.getKey(), entry.getValue()));
            return Optional.of(codec.decode(JsonOps.INSTANCE, fields).getOrThrow().bake());
        } catch (Exception e) {
            throw new IllegalStateException("Bad item model definition " + file, e);
        }
    }
}
