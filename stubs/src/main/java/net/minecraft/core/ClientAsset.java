// Stand-in for Minecraft's ClientAsset: an asset of the client, such as a texture, by its id and path.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    /** A texture asset: its file under textures/. */
    record Texture(Identifier id, Identifier texturePath) implements ClientAsset {
        public Texture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        }
    }
}
