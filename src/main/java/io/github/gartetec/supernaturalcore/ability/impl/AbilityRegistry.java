/*
 * Holds the ability registry's id, game registry key and registry object. init hooks the ability
 * storage registration first and then fires the post-init event, so listeners of that event run
 * after the storage is set up.
 */
package io.github.gartetec.supernaturalcore.ability.impl;

import io.github.gartetec.supernaturalcore.ability.api.AbilityEvents;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry holder for the ability registry
 */
public final class AbilityRegistry {

    private AbilityRegistry() {
    }

    // Registry ID
    public static final ResourceLocation REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("supernaturalcore", "abilities");

    // Resource key of the game registry
    public static final ResourceKey<?> KEY = ResourceKey.createRegistryKey(REGISTRY_ID);

    // Ability registry
    public static final SupernaturalRegistry<SupernaturalAbility> ABILITY = new SupernaturalRegistry<>(KEY);

    public static void init() {
        AbilityStorage.init();

        // Runs last in init, after AbilityStorage.init has registered its storage callback.
        AbilityEvents.POST_INIT.invoker().run();
    }
}
