/*
 * Holds the spell registry under the supernaturalcore:spells key and runs spell setup: init
 * registers the per-entity spell storage and then notifies POST_INIT listeners.
 */
package io.github.gartetec.supernaturalcore.spell.impl;

import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellEvents;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The spell catalog. {@link #init()} sets up the per-entity spell storage and then fires
 * {@link SpellEvents#POST_INIT}.
 */
public final class SpellRegistry {
    public static final ResourceLocation REGISTRY_ID =
        ResourceLocation.fromNamespaceAndPath("supernaturalcore", "spells");

    public static final ResourceKey<?> KEY = ResourceKey.createRegistryKey(REGISTRY_ID);

    public static final SupernaturalRegistry<Spell> SPELLS =
        new SupernaturalRegistry<>(KEY);

    private SpellRegistry() {}

    public static void init() {
        // This call only subscribes to the storage registration event, so the storage key stays
        // null until that event fires; POST_INIT listeners run immediately afterwards.
        SpellStorage.init();
        SpellEvents.POST_INIT.invoker().run();
    }
}
