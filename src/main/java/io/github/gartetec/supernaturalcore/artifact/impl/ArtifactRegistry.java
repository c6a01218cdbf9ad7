/*
 * Holds the artifact registry's id, key and registry object. init wires the per-entity artifact
 * storage and then fires POST_INIT.
 */
package io.github.gartetec.supernaturalcore.artifact.impl;

import io.github.gartetec.supernaturalcore.artifact.api.ArtifactEvents;
import io.github.gartetec.supernaturalcore.artifact.api.SupernaturalArtifact;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ArtifactRegistry {

    public static final ResourceLocation REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("supernaturalcore", "artifacts");
    public static final ResourceKey<?> KEY = ResourceKey.createRegistryKey(REGISTRY_ID);

    public static final SupernaturalRegistry<SupernaturalArtifact> ARTIFACTS = new SupernaturalRegistry<>(KEY);

    private ArtifactRegistry() {}

    public static void init() {
        ArtifactStorage.init();

        // Fires after ArtifactStorage.init, so listeners run once the storage registration
        // listener is in place.
        ArtifactEvents.POST_INIT.invoker().run();
    }
}
