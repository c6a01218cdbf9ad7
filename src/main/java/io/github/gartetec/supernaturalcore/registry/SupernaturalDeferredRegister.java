package io.github.gartetec.supernaturalcore.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Wraps a {@link SupernaturalRegistry}: you {@link #register} suppliers under
 * this register's namespace and can list them again via {@link #getEntries}.
 */
public class SupernaturalDeferredRegister<T> {

    /**
     * Set once at construction; every entry registered here goes to this one registry under this
     * one namespace.
     */
    private final SupernaturalRegistry<T> registry;
    private final String namespace;
    private final List<RegistrySupplier<T>> entries = new ArrayList<>();

    protected SupernaturalDeferredRegister(SupernaturalRegistry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    /** Creates a deferred register for {@code registry} under {@code namespace}. */
    public static <T> SupernaturalDeferredRegister<T> create(SupernaturalRegistry<T> registry,
            String namespace) {
        return new SupernaturalDeferredRegister<>(registry, namespace);
    }

    /**
     * Registers {@code supplier} as {@code namespace:name}. The supplier is
     * invoked immediately by the underlying registry.
     */
    public RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        // The registry throws IllegalArgumentException on a duplicate id, so a failed registration
        // is never added to entries.
        RegistrySupplier<T> entry = registry.register(
                ResourceLocation.fromNamespaceAndPath(namespace, name), supplier);
        entries.add(entry);
        return entry;
    }

    /** The suppliers registered so far, in registration order. */
    public List<RegistrySupplier<T>> getEntries() {
        // This is the live list, so entries registered later also show up in a list fetched
        // earlier.
        return entries;
    }
}
