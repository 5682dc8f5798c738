// Stand-in for Minecraft's PlayerSkinRenderCache: the skin each profile is drawn with. There is no
// skin server here, so a profile has the default skin the game gives its offline UUID (made from its
// name): Steve or Alex.
package net.minecraft.client.renderer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerSkinRenderCache {
    private static final PlayerSkin[] DEFAULT_SKINS = {
            new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("entity/player/wide/steve"))),
            new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("entity/player/slim/alex")))};
    private final Map<String, RenderInfo> resolved = new ConcurrentHashMap<>();

    /** A lookup of the profile's skin, resolved when asked (and kept). */
    public Supplier<RenderInfo> createLookup(ResolvableProfile profile) {
        return () -> resolved.computeIfAbsent(profile.name(), name -> {
            UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            return new RenderInfo(DEFAULT_SKINS[Math.floorMod(offline.hashCode(), DEFAULT_SKINS.length)]);
        });
    }

    /** The skin resolved for the profile so far, else the first default skin. */
    public RenderInfo getOrDefault(ResolvableProfile profile) {
        return resolved.getOrDefault(profile.name(), new RenderInfo(DEFAULT_SKINS[0]));
    }

    /** What a profile is drawn with. */
    public record RenderInfo(PlayerSkin playerSkin) {
    }
}
