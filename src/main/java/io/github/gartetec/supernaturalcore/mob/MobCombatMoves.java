/*
 * Adds short sidestep, retreat, hop and strafe pushes to a mob fighting a target, plus a teleport
 * to a spot near the target. tick always turns the mob toward the target first. Then, only while
 * the mob is on the ground and out of water, it tries the moves in a fixed priority order and
 * applies at most one of them, each gated by tickCount modulo a period and some by a random roll.
 * Every move builds flat unit directions from toward, away and lateral and feeds them to impulse,
 * which caps horizontal speed. blink runs separately and leaves its timing and cost to the caller.
 */
package io.github.gartetec.supernaturalcore.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Small vanilla-AI combat addition for mobs. Instead of one repeated approach,
 * enemies occasionally sidestep, back off, strafe, or hop upward.
 */
public final class MobCombatMoves {
    private MobCombatMoves() {
    }

    /**
     * @param caster true for spell-using enemies; adds spell spacing.
     */
    public static void tick(Mob mob, LivingEntity target, boolean caster) {
        // A dead target, or a mob that is dead, riding or has AI disabled, gets neither turning
        // nor movement.
        if (!mob.isAlive() || !target.isAlive() || mob.isPassenger() || mob.isNoAi())
            return;
        // This distance is squared, so every range below is squared too: 3.2*3.2 is 3.2 blocks,
        // 12.25 is 3.5 blocks, 9.0 is 3 blocks and 256.0 is 16 blocks.
        double dist = mob.distanceToSqr(target);
        // Turning runs before the ground check, so a mob in the air or in water still tracks its
        // target.
        faceTarget(mob, target);
        if (!mob.onGround() || mob.isInWater())
            return;

        // Sidestep when the target swings at close range.
        if (target.swinging && dist < 3.2 * 3.2 && mob.tickCount % 4 == 0 && mob.getRandom().nextFloat() < 0.30F) {
            // The push is mostly sideways (0.34) with a slight backward part (0.12), and the
            // random boolean picks the side. With a check on every 4th tick and a 30% roll, this
            // fires on about 7.5% of the ticks while the target swings.
            impulse(mob, lateral(mob, target, mob.getRandom().nextBoolean()).scale(0.34)
                    .add(away(mob, target).scale(0.12)), 0.0);
            // Each branch returns after its impulse, so at most one move fires per tick and
            // earlier branches win.
            return;
        }

        // Casters disengage instead of standing at perfect spell range.
        if (caster && dist < 12.25 && mob.tickCount % 12 == 0) {
            // This adds a backward push and an upward 0.18 every 12th tick while within 3.5
            // blocks. impulse only raises vertical speed to 0.18 and never lowers a faster rise.
            impulse(mob, away(mob, target).scale(0.32), 0.18);
            return;
        }

        // Hop toward a nearby target standing higher up.
        if (target.getY() - mob.getY() > 1.1 && dist < 9.0 && mob.tickCount % 10 == 0) {
            // The vertical 0.42 makes this a jump, used only within 3 blocks when the target
            // stands more than 1.1 blocks higher.
            impulse(mob, toward(mob, target).scale(0.18), 0.42);
            return;
        }

        // Occasional mid-range strafe, sometimes drifting away from the target.
        if (dist > 9.0 && dist < 256.0 && mob.tickCount % 9 == 0 && mob.getRandom().nextFloat() < 0.24F) {
            // The strafe runs between 3 and 16 blocks, on every 9th tick with a 24% roll.
            Vec3 move = lateral(mob, target, mob.getRandom().nextBoolean()).scale(0.27);
            // In 35% of strafes a slight backward part is added, which turns the strafe into a
            // diagonal drift.
            if (mob.getRandom().nextFloat() < 0.35F)
                move = move.add(away(mob, target).scale(0.12));
            impulse(mob, move, 0.0);
        }
    }

    /** Turns head, yaw and body toward the target. */
    public static void faceTarget(Mob mob, LivingEntity target) {
        mob.getLookControl().setLookAt(target, 35.0F, 35.0F);
        // atan2(dz, dx) gives the flat angle to the target in degrees, and subtracting 90 turns it
        // into a yaw where 0 faces +Z. Example: a target straight along +Z gives atan2(1, 0) = 90,
        // so the yaw is 0.
        float targetYaw = (float) (Mth.atan2(target.getZ() - mob.getZ(),
                target.getX() - mob.getX()) * (180.0 / Math.PI)) - 90.0F;
        // Yaw moves a quarter of the remaining angle per call, so a turn eases in over several
        // ticks. The body then follows the new yaw at 35% per call.
        mob.setYRot(Mth.rotLerp(0.25F, mob.getYRot(), targetYaw));
        mob.yBodyRot = Mth.rotLerp(0.35F, mob.yBodyRot, mob.getYRot());
    }

    /**
     * Teleports to a nearby safe stance. Caller owns cadence and resources.
     * {@code behind} plants on the side opposite the target's facing.
     */
    public static boolean blink(Mob mob, LivingEntity target, boolean behind) {
        // Up to 8 candidate spots are tried, each at four heights, so at most 32 placements are
        // tested before giving up.
        for (int i = 0; i < 8; i++) {
            double x;
            double z;
            if (behind) {
                // The angle is the target's yaw plus 90, which is its facing direction in atan2
                // terms, plus 140 to 220 degrees. The spot therefore lands within 40 degrees of
                // straight behind the target, between 1.8 and 3.5 blocks away.
                double yaw = Math.toRadians(target.getYRot() + 90.0 + 140.0
                        + mob.getRandom().nextDouble() * 80.0);
                double d = 1.8 + mob.getRandom().nextDouble() * 1.7;
                x = target.getX() + Math.cos(yaw) * d;
                z = target.getZ() + Math.sin(yaw) * d;
            } else {
                // Otherwise the spot is on the mob's side of the target, 2.2 blocks out and 0.4
                // farther per attempt, with random jitter that grows with i. Example: i=3 gives
                // 3.4 blocks with up to ±1.5 jitter per axis, and i=0 gives no jitter.
                Vec3 toward = target.position().subtract(mob.position()).normalize();
                double d = 2.2 + i * 0.4;
                x = target.getX() - toward.x * d + (mob.getRandom().nextDouble() - 0.5) * i;
                z = target.getZ() - toward.z * d + (mob.getRandom().nextDouble() - 0.5) * i;
            }
            // Heights are tried in this order: the target's block level, one up, one down, then
            // two up.
            for (int dy : new int[] { 0, 1, -1, 2 }) {
                double y = Math.floor(target.getY()) + dy;
                // The block under the feet must have a collision shape to stand on.
                BlockPos support = BlockPos.containing(x, y - 1, z);
                if (mob.level().getBlockState(support).getCollisionShape(mob.level(), support).isEmpty())
                    continue;
                AABB box = mob.getType().getDimensions().makeBoundingBox(x, y, z);
                // The mob's full hitbox at the spot must not collide with anything and must
                // contain no liquid.
                if (!mob.level().noCollision(mob, box) || mob.level().containsAnyLiquid(box))
                    continue;
                // The old position is kept so the sound plays at both ends of the jump.
                Vec3 from = mob.position();
                mob.teleportTo(x, y, z);
                // The current path was planned from the old position, so it is stopped.
                mob.getNavigation().stop();
                mob.resetFallDistance();
                faceTarget(mob, target);
                mob.level().playSound(null, from.x, from.y, from.z, SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.HOSTILE, 0.6F, 1.3F);
                mob.level().playSound(null, x, y, z, SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.HOSTILE, 0.6F, 1.3F);
                // The first valid spot wins. A result of false means all the checks failed and the
                // mob did not move.
                return true;
            }
        }
        return false;
    }

    private static Vec3 toward(Mob mob, LivingEntity target) {
        Vec3 v = target.position().subtract(mob.position());
        v = new Vec3(v.x, 0, v.z);
        // The y part is dropped, so pushes stay level. Positions that nearly coincide (squared
        // length under 1e-6) give zero instead of normalizing a tiny vector.
        return v.lengthSqr() < 1.0e-6 ? Vec3.ZERO : v.normalize();
    }

    private static Vec3 away(Mob mob, LivingEntity target) {
        return toward(mob, target).scale(-1);
    }

    private static Vec3 lateral(Mob mob, LivingEntity target, boolean left) {
        Vec3 to = toward(mob, target);
        // Rotating (x, z) to (-z, x) gives a perpendicular unit vector. left keeps it and false
        // flips it.
        Vec3 side = new Vec3(-to.z, 0, to.x);
        return left ? side : side.scale(-1);
    }

    private static void impulse(Mob mob, Vec3 horizontal, double up) {
        Vec3 v = mob.getDeltaMovement();
        // The push is added to the current velocity and each horizontal axis is clamped to ±0.6.
        // Vertical speed changes only when up is above 0, and then it is raised to at least up.
        mob.setDeltaMovement(Mth.clamp(v.x + horizontal.x, -0.6, 0.6),
                up > 0 ? Math.max(v.y, up) : v.y,
                Mth.clamp(v.z + horizontal.z, -0.6, 0.6));
        // This flags the velocity as changed after the direct set.
        mob.hasImpulse = true;
    }
}
