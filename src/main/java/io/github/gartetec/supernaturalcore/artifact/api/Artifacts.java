package io.github.gartetec.supernaturalcore.artifact.api;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to access artifacts of LivingEntity
 */
public interface Artifacts {

    /**
     * Direct access of currently equipped artifacts
     *
     * @return Currently equipped artifacts
     */
    Map<ResourceLocation, ArtifactInstance> getEquippedArtifacts();

    /**
     * Get an artifact instance with a given artifact
     *
     * @param artifact Artifact to get
     * @return Artifact instance if it is equipped / otherwise Optional.empty()
     */
    Optional<ArtifactInstance> get(SupernaturalArtifact artifact);

    /**
     * Equip an artifact
     *
     * @param artifact Artifact to equip
     * @return Whether it was successfully equipped
     */
    boolean equip(SupernaturalArtifact artifact);

    /**
     * Unequip an artifact
     *
     * @param artifact Artifact to unequip
     * @return Whether it was successfully unequipped
     */
    boolean unequip(SupernaturalArtifact artifact);

    /**
     * Equip an artifact
     *
     * @param artifactId ResourceLocation to get artifact to equip
     * @return Whether it was successfully equipped
     */
    default boolean equip(@NotNull ResourceLocation artifactId) {
        // An unknown id returns false without calling equip.
        var artifact = ArtifactAPI.getArtifactRegistry().get(artifactId);
        if (artifact == null) return false;
        return equip(artifact);
    }

    /**
     * Mark current holder as dirty
     */
    void markDirty();

    /**
     * Will call {@link #markDirty()} only if the {@link ArtifactInstance} is dirty
     */
    default void checkAndMarkDirty(ArtifactInstance instance) {
        // The instance's own flag is left set. It stays dirty until resetDirty is called.
        if (instance.isDirty()) this.markDirty();
    }

}
