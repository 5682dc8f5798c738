// Stand-in for Minecraft's TextureAtlasSprite: a sprite of a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlasLocation, Identifier contents) {
}
