/*
 * Holds one non-negative soul amount per living entity and saves it as a double in the entity's
 * data. init subscribes to the entity-storage registration event and stores the key that comes
 * back; getKey returns null until that event has fired. Runtime changes all pass through setSoul,
 * which floors the value and marks the storage dirty.
 */
package io.github.gartetec.supernaturalcore.soul;

import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SoulStorage extends Storage {

    private static StorageKey<SoulStorage> key = null;

    public static StorageKey<SoulStorage> getKey() {
        return key;
    }

    public static void init() {
        // The predicate limits attachment to LivingEntity, which keeps the cast in the factory
        // valid.
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry ->
                key = registry.register(
                        ResourceLocation.fromNamespaceAndPath("supernaturalcore", "soul_storage"),
                        SoulStorage.class,
                        target -> target instanceof LivingEntity,
                        target -> new SoulStorage((LivingEntity) target)
                )
        );
    }

    private double soul = 0.0;

    protected SoulStorage(LivingEntity holder) {
        super(holder);
    }

    public double getSoul() {
        return soul;
    }

    public void setSoul(double soul) {
        // The value is only floored here, with no upper bound; SoulAPI.tick does the capping.
        this.soul = Math.max(0.0, soul);
        markDirty();
    }

    public void addSoul(double amount) {
        setSoul(this.soul + amount);
    }

    public boolean hasSoul(double amount) {
        return this.soul >= amount;
    }

    public boolean tryConsume(double amount) {
        // A consume is all or nothing. With 5 soul, asking for 8 returns false and leaves the 5
        // untouched.
        if (!hasSoul(amount)) return false;
        addSoul(-amount);
        return true;
    }

    private static final String SOUL_KEY = "soul";

    @Override
    public void save(CompoundTag data) {
        data.putDouble(SOUL_KEY, soul);
    }

    @Override
    public void load(CompoundTag data) {
        // The field is set directly, without setSoul's zero floor and without markDirty.
        soul = data.getDouble(SOUL_KEY);
    }
}
