/*
 * Tracks one continuous hold of an ability for an entity. Each tick raises a tick counter and
 * passes the running count to the ability's onHeld, which decides whether the hold goes on.
 * onHeldStop hands the final count to the ability, and release forwards the key number and mode
 * given at construction. canContinue compares the count against a cap that setMaxHeldTime can
 * change.
 */
package io.github.gartetec.supernaturalcore.ability.impl;

import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;

import net.minecraft.world.entity.LivingEntity;

public class TickingAbility {

    private final SupernaturalAbilityInstance abilityInstance;

    private final int keyNumber;
    private final int mode;
    /**
     * Counts the ticks of this hold; it only grows, one per tick call.
     */
    private int duration = 0;

    /**
     * Default cap for canContinue, replaced by setMaxHeldTime.
     */
    private int maxHeldTime = 72000;

    public TickingAbility(SupernaturalAbilityInstance abilityInstance, int keyNumber, int mode) {
        this.abilityInstance = abilityInstance;
        this.keyNumber = keyNumber;
        this.mode = mode;
    }

    /**
     * @return {@code true} if the ability should go on being held, {@code false} to stop it
     */
    public boolean tick(LivingEntity entity) {
        // Incremented before the call, so the first onHeld sees 1, not 0.
        duration++;
        return abilityInstance.getAbility().onHeld(abilityInstance, entity, duration);
    }

    public void onHeldStop(LivingEntity entity) {
        abilityInstance.getAbility().onHeldStop(abilityInstance, entity, duration);
    }

    public boolean canContinue(LivingEntity entity) {
        // The comparison is inclusive: with the default cap, a count of 72000 still continues and
        // 72001 does not.
        return duration <= maxHeldTime;
    }

    public void release(LivingEntity entity) {
        this.abilityInstance.getAbility().onRelease(abilityInstance, entity, keyNumber, mode);
    }

    public int getDuration() {
        return duration;
    }

    public int getKeyNumber() {
        return keyNumber;
    }

    public int getMode() {
        return mode;
    }

    public SupernaturalAbilityInstance getAbilityInstance() {
        return abilityInstance;
    }

    public void setMaxHeldTime(int maxHeldTime) {
        this.maxHeldTime = maxHeldTime;
    }
}
