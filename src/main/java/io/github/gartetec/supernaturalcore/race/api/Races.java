package io.github.gartetec.supernaturalcore.race.api;

import io.github.gartetec.supernaturalcore.race.impl.TickingRaceAbility;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Stores the race of one entity, at most one at a time, and its held race ability.
 */
public interface Races {

    Optional<SupernaturalRaceInstance> getRace();

    /**
     * Replaces the current race. The old race's modifiers are removed and, unless
     * {@code keepAbilities}, the intrinsic abilities this entity obtained from it are forgotten.
     * The new race's intrinsic abilities are then learned and its modifiers added.
     *
     * @return {@code false} for an unregistered id or on the client
     */
    boolean setRace(ResourceLocation id, boolean keepAbilities);

    // ----------------------------------------------------------------
    // Held race ability
    // ----------------------------------------------------------------

    /**
     * Presses the race ability. Fails without a race, while it is already held, on cooldown or
     * when the race refuses activation.
     */
    boolean startHeldAbility();

    /** Releases the held race ability and applies the race's ability cooldown. */
    boolean releaseHeldAbility();

    /** Drops the held race ability without calling the race's release hook. */
    boolean interruptHeldAbility();

    boolean hasHeldAbility();

    @Nullable
    TickingRaceAbility getHeldAbility();

    /** Marks this storage as dirty. */
    void markDirty();

    /** Marks this storage as dirty if the specified instance is dirty. */
    default void checkAndMarkDirty(SupernaturalRaceInstance instance) {
        if (instance.isDirty()) {
            markDirty();
        }
    }
}
