package io.github.gartetec.supernaturalcore.energy;

import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds the energy value of a living entity.
 *
 * <p>Regeneration is handled by {@link EnergyAPI#tick(net.minecraft.world.entity.LivingEntity)}.
 * The value is persisted via the storage save/load mechanism.
 */
public class EnergyStorage extends Storage {

    /**
     * Null until the REGISTER_ENTITY_STORAGE callback from init has run.
     */
    private static StorageKey<EnergyStorage> key = null;

    /** Returns the storage key registered in {@link #init()}. */
    public static StorageKey<EnergyStorage> getKey() {
        return key;
    }

    /**
     * Registers the storage key for all living entities.
     */
    public static void init() {
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> {
            // The predicate admits only LivingEntity targets, which is what makes the cast in the
            // factory hold.
            key = registry.register(
                    ResourceLocation.fromNamespaceAndPath("supernaturalcore", "energy_storage"),
                    EnergyStorage.class,
                    target -> target instanceof LivingEntity,
                    target -> new EnergyStorage((LivingEntity) target)
            );
        });
    }


    private static final String ENERGY_KEY = "energy";

    private double energy = 0.0;

    protected EnergyStorage(LivingEntity holder) {
        super(holder);
    }

    // --------------- Values ---------------

    public double getEnergy() {
        return energy;
    }

    public void setEnergy(double energy) {
        // Only the lower bound is enforced here. The cap at max energy comes from EnergyAPI.tick.
        // Every call marks the storage dirty, even when the value does not change.
        this.energy = Math.max(0, energy);
        markDirty();
    }

    public void addEnergy(double amount) {
        setEnergy(this.energy + amount);
    }

    /** Whether the entity currently has at least the given amount of energy. */
    public boolean hasEnergy(double amount) {
        // Zero or a negative amount always passes.
        return energy >= amount;
    }

    /** Attempts to drain energy. Returns {@code false} without consuming anything if insufficient. */
    public boolean tryConsume(double amount) {
        if (!hasEnergy(amount)) return false;
        // A negative amount passes the check and adds energy instead.
        addEnergy(-amount);
        return true;
    }

    // --------------- Persistence ---------------

    @Override
    public void save(CompoundTag data) {
        data.putDouble(ENERGY_KEY, this.energy);
    }

    @Override
    public void load(CompoundTag data) {
        // Bypasses setEnergy, so the value is not clamped and nothing is marked dirty. A missing
        // key loads as 0.0.
        this.energy = data.getDouble(ENERGY_KEY);
    }
}
