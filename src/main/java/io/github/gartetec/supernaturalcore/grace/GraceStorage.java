/*
 * Keeps one non-negative grace value per living entity and saves it with the entity's other
 * storage data. init hooks the entity-storage registration event, and the key it returns there is
 * what getKey hands out, so getKey is null until that event has run. setGrace clamps to zero and
 * marks the storage dirty, and addGrace and tryConsume both go through it. load assigns the field
 * directly; when the tag has no "grace" entry, getDouble yields 0.
 */
package io.github.gartetec.supernaturalcore.grace;

import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class GraceStorage extends Storage {
    private static StorageKey<GraceStorage> key = null;

    public static StorageKey<GraceStorage> getKey() {
        return key;
    }

    public static void init() {
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> {
            key = registry.register(
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", "grace_storage"),
                GraceStorage.class,
                target -> target instanceof LivingEntity,
                target -> new GraceStorage((LivingEntity) target)
            );
        });
    }

    private static final String GRACE_KEY = "grace";

    private double grace = 0;

    protected GraceStorage(LivingEntity holder) {
        super(holder);
    }

    public double getGrace() {
        return grace;
    }

    public void setGrace(double grace) {
        // Example: grace 2 with addGrace(-5) gives -3, which is clamped to 0.
        this.grace = Math.max(0, grace);
        markDirty();
    }

    public void addGrace(double amount) {
        setGrace(this.grace + amount);
    }

    public boolean hasGrace(double amount) {
        return this.grace >= amount;
    }

    /** Tries to consume grace. Returns true if successful. */
    public boolean tryConsume(double amount) {
        // Example: with grace 5, tryConsume(3) leaves 2 and returns true, while tryConsume(6)
        // returns false and leaves grace at 5.
        if (!hasGrace(amount)) return false;
        addGrace(-amount);
        return true;
    }

    @Override
    public void save(CompoundTag data) {
        data.putDouble(GRACE_KEY, grace);
    }

    @Override
    public void load(CompoundTag data) {
        grace = data.getDouble(GRACE_KEY);
    }
}
