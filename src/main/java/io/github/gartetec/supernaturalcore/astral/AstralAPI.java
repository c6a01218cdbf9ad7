package io.github.gartetec.supernaturalcore.astral;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.LivingEntity;

/**
 * Astral sight API.
 *
 * <p>Other mods hook in through the registries below:
 * <ul>
 *   <li>{@link AstralProvider} — is this entity currently astral?</li>
 *   <li>{@link PerceptionProvider} — can this entity see astral entities?</li>
 *   <li>{@link PossessionProvider} — is this entity currently possessed?</li>
 * </ul>
 *
 * <p><b>Revelation:</b> an astral entity can be marked <i>revealed</i>. The
 * flag {@value #REVEALED_KEY} is stored in the entity's persistent NBT; call
 * {@link #setRevealed} to toggle it.
 */
public final class AstralAPI {

    /** Persistent-NBT key marking an astral entity as revealed-to-all. */
    public static final String REVEALED_KEY = "supernaturalcore:revealed";

    private AstralAPI() {}

    /**
     * Copy-on-write lists let providers register while another thread iterates, and each loop
     * reads a snapshot. Registration order sets query order, and a provider added twice is queried
     * twice.
     */
    private static final List<AstralProvider> ASTRAL = new CopyOnWriteArrayList<>();
    private static final List<PerceptionProvider> PERCEPTION = new CopyOnWriteArrayList<>();
    private static final List<PossessionProvider> POSSESSION = new CopyOnWriteArrayList<>();

    /** Register a provider that may declare an entity astral. */
    public static void registerAstralProvider(AstralProvider provider) {
        ASTRAL.add(provider);
    }

    /** Register a provider that may grant an entity astral perception. */
    public static void registerPerceptionProvider(PerceptionProvider provider) {
        PERCEPTION.add(provider);
    }

    /** Register a provider that may report an entity as possessed. */
    public static void registerPossessionProvider(PossessionProvider provider) {
        POSSESSION.add(provider);
    }

    /** @return true if any registered provider reports the entity is astral. */
    public static boolean isAstral(LivingEntity entity) {
        // Null and an empty registry both yield false. The first provider to return true wins, and
        // later providers are skipped.
        if (entity == null) return false;
        for (AstralProvider p : ASTRAL) {
            if (p.isAstral(entity)) return true;
        }
        return false;
    }

    /** @return true if the entity can see astral entities. */
    public static boolean canPerceive(LivingEntity viewer) {
        if (viewer == null) return false;
        for (PerceptionProvider p : PERCEPTION) {
            if (p.canPerceive(viewer)) return true;
        }
        return false;
    }

    /** @return true if the entity is currently possessed. */
    public static boolean isPossessed(LivingEntity entity) {
        if (entity == null) return false;
        for (PossessionProvider p : POSSESSION) {
            if (p.isPossessed(entity)) return true;
        }
        return false;
    }

    /**
     * Whether {@code viewer} can see {@code target}. An entity always sees
     * itself and non-astral targets; astral targets are only visible to
     * perceiving viewers.
     */
    public static boolean canSee(LivingEntity viewer, LivingEntity target) {
        if (viewer == null || target == null) return false;
        // Checked before astral status so an astral entity always sees itself, even without
        // perception.
        if (viewer == target) return true;
        // Perception is consulted only for astral targets. The revealed flag plays no part here.
        if (!isAstral(target)) return true;
        return canPerceive(viewer);
    }

    /** @return true if the entity has been marked as revealed. */
    public static boolean isRevealed(LivingEntity entity) {
        // A missing key reads as false, so entities never marked count as unrevealed.
        return entity != null && entity.getPersistentData().getBoolean(REVEALED_KEY);
    }

    /**
     * Mark (or un-mark) an entity as revealed by writing the flag to its
     * persistent NBT.
     */
    public static void setRevealed(LivingEntity entity, boolean revealed) {
        if (entity == null) return;
        if (revealed) {
            entity.getPersistentData().putBoolean(REVEALED_KEY, true);
        } else {
            // Removing the key instead of storing false keeps unrevealed entities free of the tag;
            // both read back as false.
            entity.getPersistentData().remove(REVEALED_KEY);
        }
    }

    /** Hook for declaring whether an entity is astral. */
    @FunctionalInterface
    public interface AstralProvider {
        boolean isAstral(LivingEntity entity);
    }

    /** Hook for declaring whether an entity perceives the astral plane. */
    @FunctionalInterface
    public interface PerceptionProvider {
        boolean canPerceive(LivingEntity viewer);
    }

    /** Hook for declaring possession state. */
    @FunctionalInterface
    public interface PossessionProvider {
        boolean isPossessed(LivingEntity entity);
    }
}
