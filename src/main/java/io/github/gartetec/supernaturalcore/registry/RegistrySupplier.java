/*
 * Pairs a value with the registry key and id it was registered under. The value is fixed at
 * construction, so get returns it without a registry lookup. SupernaturalRaceInstance uses this to
 * remember its race and id.
 */
package io.github.gartetec.supernaturalcore.registry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * One registered value with the registry and id it was registered under.
 */
public class RegistrySupplier<T> implements Supplier<T> {

    private final ResourceKey<?> registryKey;
    private final ResourceLocation id;
    private final T value;

    public RegistrySupplier(ResourceKey<?> registryKey, ResourceLocation id, T value) {
        this.registryKey = registryKey;
        this.id = id;
        this.value = value;
    }

    @Override
    public T get() {
        return this.value;
    }

    public ResourceLocation getId() {
        return this.id;
    }
}
