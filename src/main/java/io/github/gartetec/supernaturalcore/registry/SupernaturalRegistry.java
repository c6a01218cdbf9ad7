/*
 * Keeps a two-way mapping between ids and values for one registry key. register calls the supplier
 * at once, stores the value under its id and returns a RegistrySupplier holding the key, id and
 * value. Lookups go either way: get maps an id to its value, and getId maps a value back to its
 * id.
 */
package io.github.gartetec.supernaturalcore.registry;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SupernaturalRegistry<T> {

    private final ResourceKey<?> registryKey;
    private final Map<ResourceLocation, T> byId = new Object2ObjectOpenHashMap<>();
    /**
     * A reference map compares keys with ==, so getId finds only the very instance that was
     * registered, not an equal copy.
     */
    private final Map<T, ResourceLocation> ids = new Reference2ObjectOpenHashMap<>();

    public SupernaturalRegistry(ResourceKey<?> registryKey) {
        this.registryKey = registryKey;
    }

    public RegistrySupplier<T> register(ResourceLocation id, Supplier<T> supplier) {
        // The duplicate check runs before the supplier, so a rejected id never creates a value and
        // leaves both maps unchanged.
        if (byId.containsKey(id)) {
            throw new IllegalArgumentException(
                    "Duplicate registration in registry " + registryKey.location() + ": " + id);
        }
        T value = supplier.get();
        byId.put(id, value);
        // If one instance is registered under two ids, byId keeps both entries but ids remembers
        // only the later id.
        ids.put(value, id);
        return new RegistrySupplier<>(registryKey, id, value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getId(T value) {
        return ids.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Collection<T> values() {
        return byId.values();
    }

    public Collection<ResourceLocation> keys() {
        return byId.keySet();
    }

    public ResourceKey<?> getRegistryKey() {
        return registryKey;
    }

    public int size() {
        return byId.size();
    }
}
