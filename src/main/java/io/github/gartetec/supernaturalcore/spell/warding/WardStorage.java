/*
 * Keeps one living entity's wards in a map keyed by ward key, and saves them as a list of compound
 * entries under "wards". init hooks the entity-storage registration event so that only living
 * entities get an instance, and it keeps the returned key in a static field for lookups. put
 * always marks the storage dirty, while remove, clear and expire mark it only when the contents
 * actually change. load replaces the whole set and does not mark it dirty.
 */
package io.github.gartetec.supernaturalcore.spell.warding;

import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class WardStorage extends Storage {

    /**
     * This stays null until the registration event's invoker runs the handler added in init, which
     * StorageManager.init does; before that, getKey returns null.
     */
    private static StorageKey<WardStorage> key = null;

    public static StorageKey<WardStorage> getKey() { return key; }

    public static void init() {
        StorageEvents.REGISTER_ENTITY_STORAGE.register(reg -> {
            key = reg.register(
                    ResourceLocation.fromNamespaceAndPath("supernaturalcore", "ward_storage"),
                    WardStorage.class,
                    t -> t instanceof LivingEntity,
                    target -> new WardStorage((LivingEntity) target));
        });
    }

    private static final String WARDS_KEY = "wards";

    /**
     * Keys come from WardEntry.key, so putting a ward whose key already exists replaces the old
     * one. ConcurrentHashMap rejects null keys, so get or remove with null throws.
     */
    private final Map<String, WardEntry> wards = new ConcurrentHashMap<>();

    protected WardStorage(LivingEntity holder) {
        super(holder);
    }

    public LivingEntity getOwner() { return (LivingEntity) holder; }

    /**
     * This is a read-only view backed by the live map, so it shows later puts and removals. It
     * also includes expired wards that expire has not dropped yet.
     */
    public Collection<WardEntry> getWards() { return Collections.unmodifiableCollection(wards.values()); }

    /**
     * Returns null when no ward has this key; expiry is not checked.
     */
    public WardEntry get(String key) { return wards.get(key); }

    public void put(WardEntry entry) {
        wards.put(entry.key(), entry);
        // The storage is marked dirty even when the new entry equals the one it replaces.
        markDirty();
    }

    public boolean remove(String key) {
        boolean removed = wards.remove(key) != null;
        if (removed) markDirty();
        return removed;
    }

    public void clear() {
        // Returning early keeps an already empty storage from being marked dirty.
        if (wards.isEmpty()) return;
        wards.clear();
        markDirty();
    }

    /** Drop timed wards that have run out of game time. */
    public void expire(long gameTime) {
        // removeIf on the values view deletes from the map itself. For example, with expiry 100,
        // game time 100 removes the ward and 99 keeps it; expiry -1 is never removed.
        boolean changed = wards.values().removeIf(w -> w.isExpired(gameTime));
        if (changed) markDirty();
    }

    @Override
    public void save(CompoundTag data) {
        ListTag list = new ListTag();
        for (WardEntry w : wards.values()) list.add(w.save());
        data.put(WARDS_KEY, list);
    }

    @Override
    public void load(CompoundTag data) {
        // Loading replaces the whole set. Entries that are not compounds are skipped.
        wards.clear();
        for (Tag t : data.getList(WARDS_KEY, Tag.TAG_COMPOUND)) {
            WardEntry w = WardEntry.load((CompoundTag) t);
            // WardEntry.load returns null for an empty key, so those entries are dropped. With
            // duplicate keys, the later entry wins.
            if (w != null) wards.put(w.key(), w);
        }
    }
}
