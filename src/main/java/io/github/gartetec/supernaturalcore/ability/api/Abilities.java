package io.github.gartetec.supernaturalcore.ability.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores per-entity learned abilities. Supports permanent learning
 * and temporary grants with a finite duration.
 */
public interface Abilities {

    /**
     * Keyed by ResourceLocation. It holds both permanent and temporary entries, which
     * hasPermanently tells apart through isTemporary.
     */
    Map<ResourceLocation, SupernaturalAbilityInstance> getLearnedAbilities();

    Optional<SupernaturalAbilityInstance> getAbility(SupernaturalAbility ability);

    /**
     * Learning without a mastery value starts the ability at mastery 0.
     */
    default boolean learnAbility(@NotNull SupernaturalAbility ability) {
        return learnAbility(ability, 0);
    }

    boolean learnAbility(@NotNull SupernaturalAbility ability, int mastery);

    /**
     * An id that is not in the ability registry returns false and learns nothing.
     */
    default boolean learnAbility(@NotNull ResourceLocation abilityId) {
        SupernaturalAbility ability = AbilityAPI.getAbilityRegistry().get(abilityId);
        if (ability == null) return false;
        return learnAbility(ability);
    }

    boolean forgetAbility(SupernaturalAbility ability);

    /**
     * Grants an ability for a finite number of ticks.
     *
     * @param source identifier of who granted this. Used by {@link #revokeTemporaryFrom} to
     *               bulk-remove abilities from a single source. May be {@code null}.
     */
    boolean grantTemporary(@NotNull SupernaturalAbility ability, int durationTicks, @Nullable ResourceLocation source);

    /**
     * Revokes a temporary ability immediately.
     */
    boolean revokeTemporary(@NotNull SupernaturalAbility ability);

    /**
     * Revokes all temporary abilities that were granted by the given source.
     *
     * @return number of abilities removed
     */
    int revokeTemporaryFrom(@NotNull ResourceLocation source);

    /**
     * Removes all temporary abilities immediately.
     *
     * @return number of abilities removed
     */
    int revokeAllTemporary();

    /**
     * Returns {@code true} only if the ability is learned and not a temporary grant.
     */
    default boolean hasPermanently(@NotNull SupernaturalAbility ability) {
        // An ability that is not learned yields false, and so does a temporary grant.
        return getAbility(ability).map(i -> !i.isTemporary()).orElse(false);
    }

    void tickTemporary(LivingEntity entity);

    // ----------------------------------------------------------------
    // Hold tracking
    // ----------------------------------------------------------------

    /** Marks the ability as held with the given key number and mode. */
    boolean startHoldAbility(SupernaturalAbilityInstance instance, int keyNumber, int mode);

    /** Releases the held ability. */
    boolean releaseHeldAbility(SupernaturalAbilityInstance instance);

    /** Interrupts the held ability. */
    boolean interruptHeldAbility(SupernaturalAbilityInstance instance);

    /** Returns all abilities currently being held. */
    List<SupernaturalAbilityInstance> getHeldAbilities();

    /** Ticks all held abilities. */
    void tickHeldAbilities(LivingEntity entity);

    /** Marks this storage as dirty. */
    void markDirty();

    /** Marks this storage as dirty if the specified instance is dirty. */
    default void checkAndMarkDirty(SupernaturalAbilityInstance instance) {
        // Passes an instance's dirty state up to the storage. A clean instance leaves the storage
        // flag as it is, and nothing here ever clears it.
        if (instance.isDirty()) {
            markDirty();
        }
    }
}
