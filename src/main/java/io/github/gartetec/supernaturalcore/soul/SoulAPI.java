/*
 * Static entry points to an entity's soul pool. The current amount lives in the SoulStorage
 * attached to the entity, while the cap and the regeneration rate come from attributes. An entity
 * without that storage reads as zero soul and refuses every check and spend. tick divides a
 * per-second rate by 20, so it expects one call per game tick.
 */
package io.github.gartetec.supernaturalcore.soul;

import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class SoulAPI {

    private SoulAPI() {}

    @Nullable
    public static SoulStorage getSoulFrom(LivingEntity entity) {
        return StorageAccess.getStorage(entity, SoulStorage.getKey());
    }

    public static double getSoul(LivingEntity entity) {
        SoulStorage s = getSoulFrom(entity);
        return s == null ? 0.0 : s.getSoul();
    }

    public static void addSoul(LivingEntity entity, double amount) {
        SoulStorage s = getSoulFrom(entity);
        if (s != null) s.addSoul(amount);
    }

    public static boolean tryConsume(LivingEntity entity, double amount) {
        SoulStorage s = getSoulFrom(entity);
        return s != null && s.tryConsume(amount);
    }

    public static boolean hasSoul(LivingEntity entity, double amount) {
        SoulStorage s = getSoulFrom(entity);
        return s != null && s.hasSoul(amount);
    }

    /**
     * The effective cap is MAX_SOUL minus DAMAGED_SOUL, floored at zero, and a missing attribute
     * counts as 0. For example, 100 and 30 give 70, and 100 and 120 give 0.
     */
    public static double getMaxSoul(LivingEntity entity) {
        double max = entity.getAttribute(SupernaturalAttributes.MAX_SOUL) != null
                ? entity.getAttribute(SupernaturalAttributes.MAX_SOUL).getValue() : 0.0;
        double damaged = entity.getAttribute(SupernaturalAttributes.DAMAGED_SOUL) != null
                ? entity.getAttribute(SupernaturalAttributes.DAMAGED_SOUL).getValue() : 0.0;
        return Math.max(0.0, max - damaged);
    }

    public static double getRegeneration(LivingEntity entity) {
        return entity.getAttribute(SupernaturalAttributes.SOUL_REGENERATION) != null
                ? entity.getAttribute(SupernaturalAttributes.SOUL_REGENERATION).getValue() : 0.0;
    }

    public static void tick(LivingEntity entity) {
        // Soul changes happen only on the server side.
        if (entity.level().isClientSide()) return;
        SoulStorage s = getSoulFrom(entity);
        if (s == null) return;

        double max = getMaxSoul(entity);

        // A cap that drops below the stored amount trims the pool at once. At or above the cap, no
        // regeneration happens.
        if (s.getSoul() > max) s.setSoul(max);
        if (s.getSoul() >= max) return;

        // A rate of 4 per second adds 0.2 per tick. One add can overshoot the cap, for example
        // 69.9 becomes 70.1, and the next call clamps it back to 70.
        double perTick = getRegeneration(entity) / 20.0;
        s.addSoul(perTick);
    }
}
