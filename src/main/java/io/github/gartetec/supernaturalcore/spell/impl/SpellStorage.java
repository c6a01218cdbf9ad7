/*
 * Keeps per-entity state for living entities: the set of learned spell ids and a map of remaining
 * cooldown ticks per spell id. init subscribes a factory to the entity storage registration event
 * and stores the key that comes back. Mutators call markDirty only when something changes, and
 * save and load write both collections to NBT under two fixed keys.
 */
package io.github.gartetec.supernaturalcore.spell.impl;

import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Entity storage that tracks which spells an entity has learned and their cooldowns.
 * Cooldowns are in ticks; {@link #tickCooldowns()} counts each one down by one.
 */
public class SpellStorage extends Storage {
    /**
     * Stays null until the REGISTER_ENTITY_STORAGE event runs the handler that init registers.
     */
    private static StorageKey<SpellStorage> key = null;
    private static final String KNOWN_KEY = "known_spells";
    private static final String COOLDOWN_KEY = "spell_cooldowns";

    public static StorageKey<SpellStorage> getKey() { return key; }

    public static void init() {
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> {
            // The predicate admits only living entities, which is what makes the cast in the
            // factory and in getOwner hold.
            key = registry.register(
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", "spell_storage"),
                SpellStorage.class,
                target -> target instanceof LivingEntity,
                target -> new SpellStorage((LivingEntity) target)
            );
        });
    }

    /**
     * Insertion order is kept, so save writes spells in the order they were learned and load
     * restores that order.
     */
    private final Set<ResourceLocation> known = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<ResourceLocation, Integer> cooldowns = new ConcurrentHashMap<>();

    protected SpellStorage(LivingEntity holder) {
        super(holder);
    }

    public LivingEntity getOwner() {
        return (LivingEntity) holder;
    }

    // ---- Known spells ----

    public Set<ResourceLocation> getKnownSpells() {
        return Collections.unmodifiableSet(known);
    }

    public boolean knows(Spell spell) {
        ResourceLocation id = spell.getRegistryName();
        // A spell without a registry name is never reported as known.
        return id != null && known.contains(id);
    }

    public boolean knows(ResourceLocation id) {
        return known.contains(id);
    }

    public boolean learn(Spell spell) {
        ResourceLocation id = spell.getRegistryName();
        if (id == null) return false;
        // Because this is a set, learning a spell that is already known returns false and leaves
        // the dirty flag alone.
        boolean added = known.add(id);
        if (added) markDirty();
        return added;
    }

    public boolean forget(Spell spell) {
        ResourceLocation id = spell.getRegistryName();
        if (id == null) return false;
        boolean removed = known.remove(id);
        if (removed) markDirty();
        return removed;
    }

    public void forgetAll() {
        if (known.isEmpty()) return;
        known.clear();
        markDirty();
    }

    // ---- Cooldowns (ticks remaining) ----

    public int getCooldown(Spell spell) {
        ResourceLocation id = spell.getRegistryName();
        // A spell with no entry, or with no registry name, reads as 0 ticks.
        return id == null ? 0 : cooldowns.getOrDefault(id, 0);
    }

    public boolean isOnCooldown(Spell spell) {
        return getCooldown(spell) > 0;
    }

    public void setCooldown(Spell spell, int ticks) {
        ResourceLocation id = spell.getRegistryName();
        if (id == null) return;
        // A zero or negative value deletes the entry, so every stored cooldown is positive;
        // markDirty runs even when nothing changed.
        if (ticks <= 0) {
            cooldowns.remove(id);
        } else {
            cooldowns.put(id, ticks);
        }
        markDirty();
    }

    public void clearCooldowns() {
        if (cooldowns.isEmpty()) return;
        cooldowns.clear();
        markDirty();
    }

    /** Counts every active cooldown down by one tick and drops the expired ones. */
    public void tickCooldowns() {
        if (cooldowns.isEmpty()) return;
        boolean any = false;
        for (Map.Entry<ResourceLocation, Integer> e : cooldowns.entrySet()) {
            int v = e.getValue();
            if (v > 0) {
                // Each call lowers a value by one: a cooldown of 3 reads 2, then 1, then 0, and is
                // removed in that same third call.
                e.setValue(v - 1);
                any = true;
            }
        }
        cooldowns.values().removeIf(v -> v <= 0);
        // While cooldowns are running, mark dirty only every 20 ticks of the owner.
        if (any && getOwner().tickCount % 20 == 0) markDirty();
        // This check runs only when the map was non-empty on entry, so it fires on the call that
        // removes the last cooldown.
        if (cooldowns.isEmpty()) {
            // The last cooldowns expired this tick.
            markDirty();
        }
    }

    // ---- Persistence ----

    @Override
    public void save(CompoundTag data) {
        ListTag list = new ListTag();
        for (ResourceLocation id : known) {
            list.add(StringTag.valueOf(id.toString()));
        }
        data.put(KNOWN_KEY, list);

        CompoundTag cds = new CompoundTag();
        // Cooldowns are stored as a compound that maps each id string to its remaining ticks.
        cooldowns.forEach((id, ticks) -> cds.putInt(id.toString(), ticks));
        data.put(COOLDOWN_KEY, cds);
    }

    @Override
    public void load(CompoundTag data) {
        // Both collections are cleared first, so loading replaces the in-memory state instead of
        // merging into it.
        known.clear();
        // Ids that fail to parse are skipped, but known spells are not checked against the spell
        // registry.
        for (Tag t : data.getList(KNOWN_KEY, Tag.TAG_STRING)) {
            ResourceLocation id = ResourceLocation.tryParse(t.getAsString());
            if (id != null) known.add(id);
        }
        cooldowns.clear();
        CompoundTag cds = data.getCompound(COOLDOWN_KEY);
        for (String k : cds.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(k);
            if (id == null) continue;
            // Unlike known spells, a cooldown whose id is not in the spell registry is dropped on
            // load.
            if (SpellAPI.getSpellRegistry().containsKey(id)) {
                cooldowns.put(id, cds.getInt(k));
            }
        }
    }
}
