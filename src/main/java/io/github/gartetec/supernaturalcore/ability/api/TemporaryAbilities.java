package io.github.gartetec.supernaturalcore.ability.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Convenience facade over the temporary grants of the ability storage. Every call
 * resolves the target {@link Abilities} storage and delegates, so the merge rules
 * live in one place.
 *
 * <h3>Timed vs. condition-driven</h3>
 * A grant may carry a tick timer, a revoke condition keyed by source, or both.
 */
public final class TemporaryAbilities {

    /** Ticks value for grants with no timer — the source's revoke condition decides */
    public static final int NO_TIMER = -1;

    /**
     * Only static members; not instantiable.
     */
    private TemporaryAbilities() {}

    /**
     * One condition per source id, and a later registration for the same source replaces the
     * earlier one. ConcurrentHashMap accepts no null keys or values.
     */
    private static final Map<ResourceLocation, BiPredicate<LivingEntity, SupernaturalAbilityInstance>>
            REVOKE_WHEN = new ConcurrentHashMap<>();

    /**
     * Registers the condition under which every grant carrying {@code source} is revoked.
     * Checked once per second by the storage.
     */
    public static void registerRevokeCondition(@NotNull ResourceLocation source,
                                               @NotNull BiPredicate<LivingEntity, SupernaturalAbilityInstance> revokeWhen) {
        REVOKE_WHEN.put(source, revokeWhen);
    }

    /** @return The registered revoke condition for {@code source}, or {@code null} */
    @Nullable
    public static BiPredicate<LivingEntity, SupernaturalAbilityInstance> revokeCondition(@Nullable ResourceLocation source) {
        // A null source is handled here because ConcurrentHashMap.get throws on a null key.
        return source == null ? null : REVOKE_WHEN.get(source);
    }

    /**
     * Grants {@code ability} temporarily. See {@link Abilities#grantTemporary}.
     *
     * @return {@code true} if the ability is now (temporarily) held
     */
    public static boolean grant(@NotNull LivingEntity entity, @NotNull SupernaturalAbility ability,
                                int ticks, @Nullable ResourceLocation source) {
        // False on the client side, for an unregistered ability, for a tick count that is zero or
        // negative other than NO_TIMER, or when a permanent instance is already held.
        return AbilityAPI.getAbilitiesFrom(entity).grantTemporary(ability, ticks, source);
    }

    /** @return {@code true} if a temporary grant was removed */
    public static boolean revoke(@NotNull LivingEntity entity, @NotNull SupernaturalAbility ability) {
        return AbilityAPI.getAbilitiesFrom(entity).revokeTemporary(ability);
    }

    /** Revokes every temporary grant from {@code source}; returns how many were removed */
    public static int revokeFrom(@NotNull LivingEntity entity, @NotNull ResourceLocation source) {
        return AbilityAPI.getAbilitiesFrom(entity).revokeTemporaryFrom(source);
    }

    /** Revokes every temporary grant of the entity; returns how many were removed */
    public static int revokeAll(@NotNull LivingEntity entity) {
        return AbilityAPI.getAbilitiesFrom(entity).revokeAllTemporary();
    }

    /**
     * @return {@code true} if the entity currently holds {@code ability} as a temporary
     *         grant — false while a permanent instance is held
     */
    public static boolean isTemporary(@NotNull LivingEntity entity, @NotNull SupernaturalAbility ability) {
        // An ability that is not held at all also gives false.
        return AbilityAPI.getAbilitiesFrom(entity).getAbility(ability)
                .map(SupernaturalAbilityInstance::isTemporary)
                .orElse(false);
    }

    /**
     * @return {@code true} if the entity permanently learned {@code ability}
     */
    public static boolean hasPermanently(@NotNull LivingEntity entity, @NotNull SupernaturalAbility ability) {
        return AbilityAPI.getAbilitiesFrom(entity).hasPermanently(ability);
    }
}
