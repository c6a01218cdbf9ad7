/*
 * Declares the artifact event hubs: a plain loop event fired after artifact setup, and equip and
 * unequip events that merge all handlers into one invoker returning a single EventResult.
 * ArtifactStorage calls the merged invokers and cancels the action when the result is false.
 */
package io.github.gartetec.supernaturalcore.artifact.api;

import io.github.gartetec.supernaturalcore.event.Event;
import io.github.gartetec.supernaturalcore.event.EventFactory;
import io.github.gartetec.supernaturalcore.event.EventResult;

import net.minecraft.world.entity.LivingEntity;

public final class ArtifactEvents {

    private ArtifactEvents() {}

    public static final Event<Runnable> POST_INIT = EventFactory.createLoop();

    /**
     * Handlers run in registration order and each result replaces the last. The loop stops at the
     * first result that interrupts further evaluation, and with no handlers the answer is pass.
     */
    public static final Event<Equip> EQUIP = EventFactory.createEventResult(handlers -> (storage, instance, entity) -> {
        EventResult result = EventResult.pass();
        for (var h : handlers) {
            result = h.equip(storage, instance, entity);
            if (result.interruptsFurtherEvaluation()) break;
        }
        return result;
    });

    /**
     * Merges handlers the same way as EQUIP: last result wins unless one interrupts evaluation
     * earlier.
     */
    public static final Event<Unequip> UNEQUIP = EventFactory.createEventResult(handlers -> (storage, instance, entity) -> {
        EventResult result = EventResult.pass();
        for (var h : handlers) {
            result = h.unequip(storage, instance, entity);
            if (result.interruptsFurtherEvaluation()) break;
        }
        return result;
    });

    @FunctionalInterface
    public interface Equip {
        EventResult equip(Artifacts storage, ArtifactInstance artifact, LivingEntity entity);
    }

    @FunctionalInterface
    public interface Unequip {
        EventResult unequip(Artifacts storage, ArtifactInstance artifact, LivingEntity entity);
    }
}
