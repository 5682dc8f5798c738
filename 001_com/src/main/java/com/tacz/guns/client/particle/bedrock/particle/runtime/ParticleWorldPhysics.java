/*
 * Resolves one particle step against the client world and ends particles by the block they land
 * in. Old and new positions are mapped to world space through the emitter transform, unless the
 * particle is already in world space. When a collision component is enabled, a box around the old
 * position is swept one axis at a time. Any clipped axis reflects the velocity, applies drag,
 * fires collision events and writes the corrected position back in emitter-local space. Afterwards
 * the block at the final world position is checked against the expire-in and expire-not-in lists.
 */
package com.tacz.guns.client.particle.bedrock.particle.runtime;

import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleExpireIfInBlocks;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleExpireIfNotInBlocks;
import com.tacz.guns.client.particle.bedrock.particle.data.component.motion.ParticleMotionCollision;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class ParticleWorldPhysics {
    static void move(ParticleEmitterInstance emitter, ParticleInstance p, float oldX, float oldY, float oldZ, float dt) {
        var ctx = emitter.getEventContext();
        // Returning here also skips the block expiry checks below.
        if (ctx == null || ctx.level() == null || p.fpDetached) return;
        ClientLevel level = ctx.level();
        ParticleEffectDefinition definition = emitter.getDefinition();
        // An identity matrix leaves world-space particles untouched, so the same transform code
        // serves both spaces.
        Matrix4f mat = p.worldSpace ? new Matrix4f() : new Matrix4f(emitter.getWorldTransform());
        Vector3f start = mat.transformPosition(new Vector3f(oldX, oldY, oldZ));
        Vector3f end = mat.transformPosition(new Vector3f(p.x, p.y, p.z));
        ParticleMotionCollision col = definition.findComponent(ParticleMotionCollision.class);
        // A null `enabled` expression means collision is always on; otherwise any nonzero Molang
        // result turns it on.
        if (col != null && (col.enabled() == null || col.enabled().evaluate(emitter.getMolang().getContext()) != 0)) {
            double dx = end.x - start.x, dy = end.y - start.y, dz = end.z - start.z;
            // Radius is clamped into [0.001, 4], so a configured radius of 10 becomes a cube of
            // half-size 4.
            double r = Math.clamp(col.collisionRadius(), 0.001f, 4);
            AABB box = new AABB(start.x - r, start.y - r, start.z - r, start.x + r, start.y + r, start.z + r);
            List<VoxelShape> shapes = new ArrayList<>();
            // Particles moving too far in a single step are discarded instead of collided
            if (dx * dx + dy * dy + dz * dz > 64 * 64) {
                p.alive = false;
                return;
            }
            // The box is expanded along the whole motion, so the gathered shapes cover every block
            // the sweep can touch.
            for (VoxelShape shape : level.getBlockCollisions(null, box.expandTowards(dx, dy, dz))) shapes.add(shape);
            // Each axis is clipped against the box already moved by the axes before it, so the
            // order Y, X, Z decides how corners and landings resolve.
            double ay = Shapes.collide(Direction.Axis.Y, box, shapes, dy);
            box = box.move(0, ay, 0);
            double ax = Shapes.collide(Direction.Axis.X, box, shapes, dx);
            box = box.move(ax, 0, 0);
            double az = Shapes.collide(Direction.Axis.Z, box, shapes, dz);
            if (ax != dx || ay != dy || az != dz) {
                Vector3f vel = mat.transformDirection(new Vector3f(p.vx, p.vy, p.vz));
                // Speed is taken before the bounce and drag, so collision events receive the
                // impact speed.
                float speed = vel.length();
                float restitution = Math.clamp(col.coefficientOfRestitution(), 0, 1);
                // Only axes that were clipped flip and lose energy; for example vel.y = -2 with
                // restitution 0.5 becomes 1.
                if (ax != dx) vel.x = -vel.x * restitution;
                if (ay != dy) vel.y = -vel.y * restitution;
                if (az != dz) vel.z = -vel.z * restitution;
                float l = vel.length();
                // Drag removes speed linearly and stops at zero rather than reversing: l = 1, drag
                // 10 and dt 0.05 scale the velocity to 0.5.
                if (l > 0) vel.mul(Math.max(0, l - col.collisionDrag() * dt) / l);
                end.set((float) (start.x + ax), (float) (start.y + ay), (float) (start.z + az));
                // The velocity is mapped back into emitter-local space; a direction transform
                // ignores translation.
                new Matrix4f(mat).invert().transformDirection(vel);
                p.vx = vel.x;
                p.vy = vel.y;
                p.vz = vel.z;
                emitter.fireCollisionEvents(p, speed);
                if (col.expireOnContact()) p.alive = false;
                // `end` now holds the clipped world position, which is converted back into the
                // particle's local coordinates.
                Vector3f local = new Matrix4f(mat).invert().transformPosition(new Vector3f(end));
                p.x = local.x;
                p.y = local.y;
                p.z = local.z;
            }
        }
        // The block id is the registry key in namespace:path form, read at the final world
        // position.
        String id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(BlockPos.containing(end.x, end.y, end.z)).getBlock()).toString();
        var in = definition.findComponent(ParticleExpireIfInBlocks.class);
        var out = definition.findComponent(ParticleExpireIfNotInBlocks.class);
        // Because `&&` binds tighter than `||`, either list alone is enough to expire the
        // particle.
        if (in != null && in.blocks().contains(id) || out != null && !out.blocks().contains(id)) p.alive = false;
    }
}
