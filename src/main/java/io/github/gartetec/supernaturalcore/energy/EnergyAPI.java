package io.github.gartetec.supernaturalcore.energy;

import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class for the Supernatural energy system.
 */
public final class EnergyAPI {

    private EnergyAPI() {}

    /**
     * @return the entity's energy storage, or {@code null} if none is available for it.
     */
    @Nullable
    public static EnergyStorage getEnergyFrom(LivingEntity entity) {
        return StorageAccess.getStorage(entity, EnergyStorage.getKey());
    }

    /** Convenience: absolute current energy. */
    public static double getEnergy(LivingEntity entity) {
        EnergyStorage s = getEnergyFrom(entity);
        // An entity without energy storage reads as 0.
        return s == null ? 0.0 : s.getEnergy();
    }

    /** Adds energy directly (clamped to 0+ by {@link EnergyStorage#setEnergy}). */
    public static void addEnergy(LivingEntity entity, double amount) {
        EnergyStorage s = getEnergyFrom(entity);
        // No-op when the entity has no energy storage.
        if (s != null) s.addEnergy(amount);
    }

    /** Attempts to drain energy; returns {@code false} when there is not enough. */
    public static boolean tryConsume(LivingEntity entity, double amount) {
        EnergyStorage s = getEnergyFrom(entity);
        return s != null && s.tryConsume(amount);
    }

    /** Whether the entity has at least the given amount of energy. */
    public static boolean hasEnergy(LivingEntity entity, double amount) {
        EnergyStorage s = getEnergyFrom(entity);
        return s != null && s.hasEnergy(amount);
    }

    /** The entity's maximum energy. Returns 100.0 if the attribute is unavailable. */
    public static double getMaxEnergy(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(SupernaturalAttributes.MAX_ENERGY);
        // Defaults to 100.0 when the entity lacks the attribute.
        return attr == null ? 100.0 : attr.getValue();
    }

    /**
     * The entity's energy regeneration per second. Returns 1.0 when the attribute is
     * unavailable. The tick hook applies this amount divided by 20 per tick so the result
     * equals energy/s.
     */
    public static double getRegeneration(LivingEntity entity) {
        AttributeInstance attr = entity.getAttribute(SupernaturalAttributes.ENERGY_REGENERATION);
        return attr == null ? 1.0 : attr.getValue();
    }

    /**
     * Core tick hook, server side only: it first clamps {@link EnergyStorage#getEnergy} to the
     * current {@link SupernaturalAttributes#MAX_ENERGY MAX_ENERGY}, and, when energy is below
     * the max, regenerates according to
     * {@link SupernaturalAttributes#ENERGY_REGENERATION ENERGY_REGENERATION}.
     *
     * <p>The regeneration amount is scaled by /20 internally, so with default regen 1.0
     * the entity gains 1 energy per second when ticked every tick.
     */
    public static void tick(LivingEntity entity) {
        // Returns on the client, so energy changes here happen only on the server.
        if (entity.level().isClientSide) return;
        EnergyStorage storage = getEnergyFrom(entity);
        if (storage == null) return;

        double max = getMaxEnergy(entity);
        // Clamp so that a lowered Max takes effect within a tick.
        if (storage.getEnergy() > max) {
            storage.setEnergy(max);
        }
        // Regen can overshoot max by up to one tick's amount. With max 100, energy 99.98 and regen
        // 1.0 the value becomes 100.03, and the next tick clamps it to 100.
        if (storage.getEnergy() >= max) return;

        // regen/sec divided by 20 ticks/sec => per-tick increment.
        double regenPerTick = getRegeneration(entity) / 20.0;
        // Default regen 1.0 gives 0.05 per tick. A negative regen drains energy, floored at 0 by
        // setEnergy.
        storage.addEnergy(regenPerTick);
    }
}
