package io.github.gartetec.supernaturalcore.grace;

import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Public API for reading/modifying Grace from other mods. */
public final class GraceAPI {
    private GraceAPI() {}

    // --- Raw storage ---

    @Nullable
    public static GraceStorage getGraceFrom(LivingEntity entity) {
        // Null when the entity carries no grace storage; every helper below treats that as zero
        // grace or a no-op.
        return StorageAccess.getStorage(entity, GraceStorage.getKey());
    }

    public static double getGrace(LivingEntity entity) {
        GraceStorage s = getGraceFrom(entity);
        // A missing storage reads as 0 grace, never null.
        return s == null ? 0 : s.getGrace();
    }

    // --- Current grace ops ---

    public static void addGrace(LivingEntity entity, double amount) {
        GraceStorage s = getGraceFrom(entity);
        if (s != null) s.addGrace(amount);
    }

    /** Consume grace if available. Returns true if successful. */
    public static boolean tryConsume(LivingEntity entity, double amount) {
        GraceStorage s = getGraceFrom(entity);
        // With no storage this fails and nothing is consumed.
        return s != null && s.tryConsume(amount);
    }

    public static boolean hasGrace(LivingEntity entity, double amount) {
        GraceStorage s = getGraceFrom(entity);
        return s != null && s.hasGrace(amount);
    }

    // --- Attribute readers (NOT affected by Grace Disabled) ---

    /** Effective max grace = MAX_GRACE − DAMAGED_GRACE, clamped to ≥ 0. */
    public static double getMaxGrace(LivingEntity entity) {
        // A missing attribute counts as 0. Example: MAX_GRACE 20 and DAMAGED_GRACE 25 gives 0, not
        // -5.
        double raw = entity.getAttribute(SupernaturalAttributes.MAX_GRACE) != null
            ? entity.getAttribute(SupernaturalAttributes.MAX_GRACE).getValue() : 0;
        double damaged = entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE) != null
            ? entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE).getValue() : 0;
        return Math.max(0, raw - damaged);
    }

    /** True Max Grace = MAX_GRACE attribute value, NOT reduced by DAMAGED_GRACE. */
    public static double getRawMaxGrace(LivingEntity entity) {
        return entity.getAttribute(SupernaturalAttributes.MAX_GRACE) != null
            ? entity.getAttribute(SupernaturalAttributes.MAX_GRACE).getValue() : 0;
    }

    public static double getRegeneration(LivingEntity entity) {
        return entity.getAttribute(SupernaturalAttributes.GRACE_REGENERATION) != null
            ? entity.getAttribute(SupernaturalAttributes.GRACE_REGENERATION).getValue() : 0;
    }

    // --- Damaged Grace ---

    public static double getDamagedGrace(LivingEntity entity) {
        return entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE) != null
            ? entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE).getValue() : 0;
    }

    /** Add to damaged grace (reduces true max grace). */
    public static void addDamagedGrace(LivingEntity entity, double amount) {
        var attr = entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE);
        if (attr == null) return;
        // The base never goes below 0, even for a negative amount: base 3 plus -5 gives 0.
        attr.setBaseValue(Math.max(0, attr.getBaseValue() + amount));
    }

    /** Reduce damaged grace (heals true max grace). */
    public static void healDamagedGrace(LivingEntity entity, double amount) {
        var attr = entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE);
        if (attr == null) return;
        // Healing more than the current damage stops at 0 and never turns it into bonus max grace.
        attr.setBaseValue(Math.max(0, attr.getBaseValue() - amount));
    }

    /** Set damaged grace directly. */
    public static void setDamagedGrace(LivingEntity entity, double amount) {
        var attr = entity.getAttribute(SupernaturalAttributes.DAMAGED_GRACE);
        if (attr == null) return;
        // Unlike add and heal, this does not clamp, so a negative amount is stored as given.
        attr.setBaseValue(amount);
    }

    // --- Repair ---

    public static double getReparation(LivingEntity entity) {
        return entity.getAttribute(SupernaturalAttributes.GRACE_REPARATION) != null
            ? entity.getAttribute(SupernaturalAttributes.GRACE_REPARATION).getValue() : 0;
    }

    /** Per-tick repair, clamping and regeneration; server side only. */
    public static void tick(LivingEntity entity) {
        // Grace only changes on the server; clients return at once.
        if (entity.level().isClientSide()) return;

        GraceStorage storage = getGraceFrom(entity);
        if (storage == null) return;

        // If grace is disabled: skip regen and repair, but do NOT clamp
        var disabledAttr = entity.getAttribute(SupernaturalAttributes.GRACE_DISABLED);
        // Returning here also skips the clamp, so while disabled, grace can stay above a lowered
        // max.
        if (disabledAttr != null && disabledAttr.getValue() > 0) return;

        // --- True Max Grace repair (before clamping so we get the fresh ceiling) ---
        double repair = getReparation(entity);
        if (repair > 0) {
            // Reduces DAMAGED_GRACE → raises true max
            healDamagedGrace(entity, repair / 20.0);
        }

        // Clamp current grace to effective max
        double max = getMaxGrace(entity);
        // This runs after repair so the ceiling already includes this tick's healing.
        if (storage.getGrace() > max) storage.setGrace(max);

        // Regenerate toward effective max
        if (storage.getGrace() >= max) return;
        // This can overshoot max by up to one tick's regen (grace 9.95, max 10, regen 2 gives
        // 10.05); the next tick's clamp trims it.
        storage.addGrace(getRegeneration(entity) / 20.0);
    }
}
