/*
 * Loads a spark effect from inline JSON and places stone one block along z from the emitter. It
 * then ticks WorldEmitterManager to check when the particles appear, where they move and that they
 * expire on entering the named block. Their lifetime of 2 seconds is far longer than the three
 * ticks run, so only the block rule can remove them.
 */
package com.tacz.guns.client.particle.bedrock.particle.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.resource.ParticleDefinitionLoader;
import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleInstance;

import host.StartedGame;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WorldEmitterManagerTest {
    @Test
    void particlesMoveBySpeedAndExpireInTheBlocksTheirComponentsName() {
        StartedGame game = new StartedGame();
        ParticleEffectDefinition definition = ParticleDefinitionLoader.getInstance().load(JsonParser.parseString("""
                {"particle_effect": {"description": {"identifier": "gtest:spark",
                  "basic_render_parameters": {"material": "particles_alpha", "texture": "textures/particle/spark"}},
                 "components": {"minecraft:emitter_rate_instant": {"num_particles": 3},
                  "minecraft:emitter_lifetime_once": {"active_time": 1}, "minecraft:emitter_shape_point": {},
                  "minecraft:particle_lifetime_expression": {"max_lifetime": 2},
                  "minecraft:particle_initial_speed": [0, 0, 4],
                  "minecraft:particle_expire_if_in_blocks": ["minecraft:stone"]}}}"""));
        var level = Minecraft.getInstance().level;
        // Stone fills the block from z 1 to 2 at the emitter's height.
        level.setBlock(new BlockPos(0, 70, 1), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        WorldEmitterManager manager = WorldEmitterManager.getInstance();
        var emitter = manager.addEmitter(level, new Vec3(0.5, 70.5, 0.5), Vec3.ZERO, definition);
        // Pending until the next tick, which emits the burst and moves it 4 blocks a second (0.2 a tick).
        assertEquals(0, emitter.getParticleCount());
        game.host.tick(2);
        // After two ticks there are three particles, each moved twice by 0.2, from z 0.5 to 0.9.
        assertEquals(3, emitter.getParticleCount());
        for (ParticleInstance particle : emitter.getParticles()) {
            assertEquals(0.9, particle.z, 1e-4);
            // The initial speed has no y part, so the height stays at 70.5.
            assertEquals(70.5, particle.y, 1e-4);
        }
        // The third tick takes them into the stone, where they expire.
        game.host.tick(1);
        // z reaches 1.1, inside the stone block.
        assertEquals(0, emitter.getParticleCount());
        // The emitter is still held after its particles are gone.
        assertEquals(1, manager.emitterCount());
    }
}
