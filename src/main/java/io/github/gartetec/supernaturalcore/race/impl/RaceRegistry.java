package io.github.gartetec.supernaturalcore.race.impl;

import io.github.gartetec.supernaturalcore.race.api.SupernaturalRace;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry holder for the race registry
 */
public final class RaceRegistry {

    private RaceRegistry() {
    }

    // Registry ID
    public static final ResourceLocation REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("supernaturalcore", "races");

    // Resource key of the game registry
    public static final ResourceKey<?> KEY = ResourceKey.createRegistryKey(REGISTRY_ID);

    // Race registry
    public static final SupernaturalRegistry<SupernaturalRace> RACES = new SupernaturalRegistry<>(KEY);

    /**
     * Subscribes RaceStorage to its registration event; must run before StorageManager.init.
     */
    public static void init() {
        RaceStorage.init();
    }
}
