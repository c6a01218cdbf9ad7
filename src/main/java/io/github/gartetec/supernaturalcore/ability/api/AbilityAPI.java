/*
 * Static entry point to the ability system that ties three pieces together. These are the global
 * ability registry and each entity's ability storage, looked up through StorageAccess by the
 * AbilityStorage key. The third is C2SAbilityActionPayload packets, sent through ClientNetwork,
 * that ask the server to activate, release or toggle an ability by its id.
 */
package io.github.gartetec.supernaturalcore.ability.api;

import io.github.gartetec.supernaturalcore.ability.impl.AbilityRegistry;
import io.github.gartetec.supernaturalcore.ability.impl.AbilityStorage;
import io.github.gartetec.supernaturalcore.network.C2SAbilityActionPayload;
import io.github.gartetec.supernaturalcore.network.ClientNetwork;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Entry point for the Supernatural Core Ability System.
 *
 * @see Abilities
 */
public final class AbilityAPI {
    /**
     * Private so the class is used only through its static methods.
     */
    private AbilityAPI() {}

    public static SupernaturalRegistry<SupernaturalAbility> getAbilityRegistry() {
        return AbilityRegistry.ABILITY;
    }

    /**
     * Retrieves the {@link Abilities} storage of the given entity.
     *
     * @param entity Entity to retrieve Abilities handler from
     * @return Abilities handler held by Entity
     */
    public static Abilities getAbilitiesFrom(@NotNull LivingEntity entity) {
        // Returns whatever storage StorageAccess holds for the entity under the ability key; this
        // method adds no null check of its own.
        return StorageAccess.getStorage(entity, AbilityStorage.getKey());
    }

    public static void abilityActivationPacket(ResourceLocation ability, int keyNumber, int mode) {
        // Activate and release build the same payload and differ only in the action constant;
        // keyNumber and mode are passed through unchanged.
        ClientNetwork.sendToServer(new C2SAbilityActionPayload(ability, C2SAbilityActionPayload.ACTION_ACTIVATE, keyNumber, mode));
    }

    public static void abilityReleasePacket(ResourceLocation ability, int keyNumber, int mode) {
        ClientNetwork.sendToServer(new C2SAbilityActionPayload(ability, C2SAbilityActionPayload.ACTION_RELEASE, keyNumber, mode));
    }

    public static void abilityTogglePacket(ResourceLocation ability) {
        // Toggles carry no key or mode, so both fields are sent as 0.
        ClientNetwork.sendToServer(new C2SAbilityActionPayload(ability, C2SAbilityActionPayload.ACTION_TOGGLE, 0, 0));
    }
}
