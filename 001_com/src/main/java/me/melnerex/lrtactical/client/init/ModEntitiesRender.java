/*
 * Client hookups that read the local state held by DeafenState and LrTickAnimationEvent. The item
 * model condition reads the melee swing and the reload listener clears it, while the HUD layer
 * turns the deafness level into a screen tint. The renderer and particle registrations stand on
 * their own.
 */
package me.melnerex.lrtactical.client.init;

import com.mojang.serialization.MapCodec;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.client.audio.DeafenState;
import me.melnerex.lrtactical.client.event.LrTickAnimationEvent;
import me.melnerex.lrtactical.init.ModEntities;
import me.melnerex.lrtactical.init.ModParticleTypes;

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The companion's client registrations: item model property, entity renderer, particle, HUD layer and reload listener. */
public final class ModEntitiesRender {
    private ModEntitiesRender() {
    }

    /** lrtactical:melee_swinging, for item model definitions: true while the local player's melee swing runs. */
    public static void registerItemModels() {
        // Item model JSON that names this condition type is decoded through MAP_CODEC into a
        // MeleeSwinging.
        ConditionalItemModelProperties.ID_MAPPER.put(id("melee_swinging"), MeleeSwinging.MAP_CODEC);
    }

    public static void registerEntityRenderers() {
        // ThrownItemRenderer draws the stack the entity supplies through ItemSupplier, so the
        // grenade in flight looks like its item.
        EntityRenderers.register(ModEntities.STUN_GRENADE, ThrownItemRenderer::new);
    }

    /** A melee hit shows a short flash of a quad. */
    public static void registerParticles() {
        // The factory receives the particle type's sprite set and returns a provider; each new
        // particle takes a random sprite from that set.
        ParticleFactoryRegistry.getInstance().register(ModParticleTypes.MELEE_HIT, sprites -> (options, level, x, y, z, xd, yd, zd, random) -> {
            SingleQuadParticle particle = new SingleQuadParticle(level, x, y, z, xd, yd, zd, sprites.get(random)) {
                @Override
                protected SingleQuadParticle.Layer getLayer() {
                    return SingleQuadParticle.Layer.TRANSLUCENT;
                }
            };
            // Six ticks, about 0.3 seconds at 20 ticks per second.
            particle.setLifetime(6);
            return particle;
        });
    }

    /** The stun grenade's white-out: the whole screen, as opaque as the player is deaf. */
    public static void registerHudOverlays() {
        HudElementRegistry.addLast(id("stun_flash"), (graphics, deltaTracker) -> {
            // A deafness level of 0.5 gives Math.round(127.5) = 128; at level 0 no fill is drawn.
            int alpha = Math.round(DeafenState.getLevel() * 255.0F);
            if (alpha > 0) {
                // The alpha goes in the top byte over white RGB, so 128 gives 0x80FFFFFF; 255
                // makes the int negative, which is still the correct ARGB bit pattern.
                graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24 | 0xFFFFFF);
            }
        });
    }

    /** A resource reload drops a running swing, which would go on with the old models. */
    public static void registerReloadListeners() {
        // The cast makes the lambda a ResourceManagerReloadListener, whose single method runs on
        // each reload of client resources.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(id("animations"),
                (ResourceManagerReloadListener) manager -> LrTickAnimationEvent.reset());
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, path);
    }

    public record MeleeSwinging() implements ConditionalItemModelProperty {
        public static final MapCodec<MeleeSwinging> MAP_CODEC = MapCodec.unit(new MeleeSwinging());

        @Override
        public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
            // Only stacks held by the local player match, so other players and stacks with no
            // holder entity keep the idle model even while the local swing runs.
            return entity != null && entity == Minecraft.getInstance().player && LrTickAnimationEvent.isSwinging();
        }

        @Override
        public MapCodec<MeleeSwinging> type() {
            return MeleeSwinging.MAP_CODEC;
        }
    }
}
