/*
 * Declares the hook points of the ability system as static events that other code subscribes to.
 * POST_INIT is a plain loop event of Runnables. The other six events each combine their handlers
 * with the same loop: it calls handlers in the order the handler collection yields them and stops
 * at the first result that interrupts further evaluation. The nested functional interfaces fix the
 * arguments each handler receives, with key number and mode added for pressing and releasing.
 */
package io.github.gartetec.supernaturalcore.ability.api;

import io.github.gartetec.supernaturalcore.event.Event;
import io.github.gartetec.supernaturalcore.event.EventFactory;
import io.github.gartetec.supernaturalcore.event.EventResult;
import io.github.gartetec.supernaturalcore.network.Changeable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class AbilityEvents {
    private AbilityEvents() {}

    // ----------------------------------------------------------------
    // INIT
    // ----------------------------------------------------------------

    public static final Event<Runnable> POST_INIT = EventFactory.createLoop();

    // ----------------------------------------------------------------
    // LEARNING
    // ----------------------------------------------------------------

    public static final Event<LearnAbility> LEARN_ABILITY = EventFactory.createEventResult(handlers -> (storage, instance, entity) -> {
        // Starting from pass means an event with no handlers yields pass. Results are not merged:
        // with handlers A then B, an interrupting result from A is returned and B never runs,
        // while if neither interrupts, B's result is returned and A's is discarded.
        var result = EventResult.pass();

        for (LearnAbility h : handlers) {
            result = h.learn(storage, instance, entity);
            if (result.interruptsFurtherEvaluation()) return result;
        }

        return result;
    });

    /**
     * Same combine rule as learning, applied to forgetting an ability.
     */
    public static final Event<ForgetAbility> FORGET_ABILITY = EventFactory.createEventResult(handlers -> (storage, instance, entity) -> {
        var result = EventResult.pass();

        for (ForgetAbility h : handlers) {
            result = h.forget(storage, instance, entity);
            if (result.interruptsFurtherEvaluation()) return result;
        }

        return result;
    });

    // ----------------------------------------------------------------
    // PRESS / RELEASE
    // ----------------------------------------------------------------

    public static final Event<ActivateAbility> ACTIVATE_ABILITY = EventFactory.createEventResult(handlers -> (storage, instance, entity, keyNumber, mode) -> {
        // Key number and mode are forwarded to every handler unchanged, together with the storage,
        // instance and entity.
        var result = EventResult.pass();

        for (ActivateAbility h : handlers) {
            result = h.activate(storage, instance, entity, keyNumber, mode);
            if (result.interruptsFurtherEvaluation()) return result;
        }

        return result;
    });

    public static final Event<ReleaseAbility> RELEASE_ABILITY = EventFactory.createEventResult(handlers -> (storage, instance, entity, keyNumber, mode) -> {
        var result = EventResult.pass();

        for (ReleaseAbility h : handlers) {
            result = h.release(storage, instance, entity, keyNumber, mode);
            if (result.interruptsFurtherEvaluation()) return result;
        }

        return result;
    });

    // ----------------------------------------------------------------
    // ENTITY / TEMPORAL
    // ----------------------------------------------------------------

    public static final Event<Tick> ABILITY_PRE_TICK = EventFactory.createEventResult(handlers -> (instance, entity) -> {
        // Pre-tick handlers get no storage, only the instance and entity; an interrupting result
        // keeps later handlers from seeing this tick.
        var result = EventResult.pass();

        for (Tick h : handlers) {
            result = h.tick(instance, entity);
            if (result.interruptsFurtherEvaluation()) return result;
        }

        return result;
    });

    public static final Event<BeingDamaged> ABILITY_BEING_DAMAGED = EventFactory.createEventResult(handlers -> (instance, entity, source, amount) -> {
        // Handlers receive the damage amount as a Changeable<Float> rather than a plain float, and
        // every handler in one firing is given the same object.
        var result = EventResult.pass();

        for (BeingDamaged h : handlers) {
            result = h.beingDamaged(instance, entity, source, amount);
            if (result.interruptsFurtherEvaluation()) return result;
        }

        return result;
    });

    /**
     * Each interface below is the handler shape of one event above; its single method returns an
     * EventResult that feeds that event's combine loop.
     */
    @FunctionalInterface
    public interface LearnAbility {
        EventResult learn(Abilities abilityStorage, SupernaturalAbilityInstance ability, LivingEntity entity);
    }

    @FunctionalInterface
    public interface ForgetAbility {
        EventResult forget(Abilities abilityStorage, SupernaturalAbilityInstance ability, LivingEntity entity);
    }

    @FunctionalInterface
    public interface ActivateAbility {
        EventResult activate(Abilities abilityStorage, SupernaturalAbilityInstance ability, LivingEntity entity, int keyNumber, int mode);
    }

    @FunctionalInterface
    public interface ReleaseAbility {
        EventResult release(Abilities abilityStorage, SupernaturalAbilityInstance ability, LivingEntity entity, int keyNumber, int mode);
    }

    @FunctionalInterface
    public interface Tick {
        EventResult tick(SupernaturalAbilityInstance ability, LivingEntity entity);
    }

    @FunctionalInterface
    public interface BeingDamaged {
        EventResult beingDamaged(SupernaturalAbilityInstance ability, LivingEntity entity, DamageSource source, Changeable<Float> damageAmount);
    }
}
