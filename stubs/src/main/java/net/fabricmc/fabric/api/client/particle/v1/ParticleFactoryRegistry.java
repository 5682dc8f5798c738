// Stand-in for Fabric API's ParticleFactoryRegistry: the client particle provider of each particle type.
// A provider that draws sprites gets the sprites its particle definition lists
// (assets/<namespace>/particles/<path>.json in the client resources), as the game's particle engine loads them.
package net.fabricmc.fabric.api.client.particle.v1;

import com.google.common.base.Suppliers;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        // Read once, when the first particle asks, as the game reads the definitions once per resource load.
        Supplier<List<Identifier>> textures = Suppliers.memoize(() -> textures(id));
        providers.put(type, factory.create(random -> {
            List<Identifier> sprites = textures.get();
            return new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES, sprites.get(random.nextInt(sprites.size())));
        }));
    }

    public ParticleProvider<?> get(ParticleType<?> type) {
        return providers.get(type);
    }

    /** The sprites the particle's definition lists; a particle with no definition has none. */
    private static List<Identifier> textures(Identifier type) {
        Identifier file = Identifier.fromNamespaceAndPath(type.getNamespace(), "particles/" + type.getPath() + ".json");
        try (Reader reader = Minecraft.getInstance().getResourceManager().getResource(file)
                .orElseThrow(() -> new IllegalStateException("Missing particle definition " + file)).openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures").asList().stream()
                    .map(texture -> Identifier.parse(texture.getAsString())).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider provider);
    }
}
