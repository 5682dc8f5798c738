// Stand-in for Fabric API's ParticleFactoryRegistry: the client particle provider of each particle type.
// A provider that draws sprites gets the sprites its particle definition lists
// (assets/<namespace>/particles/<path>.json in the client resources), as the game's particle engine loads them.
package net.fabricmc.fabric.api.client.particle.v1;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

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
        providers.put(type, factory.create(random -> sprite(id, random)));
    }

    public ParticleProvider<?> get(ParticleType<?> type) {
        return providers.get(type);
    }

    /** One of the sprites the particle's definition lists; a particle with no definition has none. */
    private static TextureAtlasSprite sprite(Identifier type, RandomSource random) {
        Identifier file = Identifier.fromNamespaceAndPath(type.getNamespace(), "particles/" + type.getPath() + ".json");
        try (Reader reader = Minecraft.getInstance().getResourceManager().getResource(file)
                .orElseThrow(() -> new IllegalStateException("Missing particle definition " + file)).openAsReader()) {
            var textures = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures");
            return new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES,
                    Identifier.parse(textures.get(random.nextInt(textures.size())).getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider provider);
    }
}
