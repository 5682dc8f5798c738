// Stand-in for Minecraft's PackLocationInfo: a pack's id and title.
package net.minecraft.server.packs;

import net.minecraft.network.chat.Component;

public record PackLocationInfo(String id, Component title) {
}
