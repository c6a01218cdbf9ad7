package io.github.gartetec.supernaturalcore.artifact.api;

import io.github.gartetec.supernaturalcore.artifact.impl.ArtifactRegistry;
import io.github.gartetec.supernaturalcore.artifact.impl.ArtifactStorage;
import io.github.gartetec.supernaturalcore.registry.SupernaturalRegistry;
import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Static tools for accessing artifacts
 */
public final class ArtifactAPI {

    private ArtifactAPI() {}

    /**
     * @return The artifact registry
     */
    public static SupernaturalRegistry<SupernaturalArtifact> getArtifactRegistry() {
        // Every caller gets this same registry instance.
        return ArtifactRegistry.ARTIFACTS;
    }

    /**
     * Get artifacts with a given entity
     *
     * @param entity LivingEntity that has the artifacts
     * @return The artifacts being stored
     */
    public static Artifacts getArtifactsFrom(@NotNull LivingEntity entity) {
        // The storage key is only set once the entity storage registration event has fired (see
        // ArtifactStorage.init).
        return StorageAccess.getStorage(entity, ArtifactStorage.getKey());
    }
}
