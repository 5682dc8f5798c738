/*
 * Turns a profile into skin render info on the client by asking the game's skin render cache for a
 * lookup, and uses the cache's getOrDefault answer whenever that lookup throws a runtime
 * exception.
 */
package com.tacz.guns.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.world.item.component.ResolvableProfile;

@Environment(EnvType.CLIENT)
public final class TargetSkinResolver {
  /**
   * Private, so the class is used only through its static method.
   */
  private TargetSkinResolver() {
  }

  public static PlayerSkinRenderCache.RenderInfo lookup(ResolvableProfile profile) {
    PlayerSkinRenderCache cache = Minecraft.getInstance().playerSkinRenderCache();

    try {
      return cache.createLookup(profile).get();
    } catch (RuntimeException exception) {
      // Fall back to whatever the cache already holds, or its default skin
      return cache.getOrDefault(profile);
    }
  }
}
