// Stand-in for NeoForge (net.neoforged.neoforge): a registry entry that is bound once its registry
// event has run; before that, reading it throws.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Reading an unbound entry throws IllegalStateException in this stub, where NeoForge throws
 * NullPointerException with the same message.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    private Holder<R> bind() {
        if (holder == null) {
            @SuppressWarnings("unchecked")
            Registry<R> registry = BuiltInRegistries.lookup(ResourceKey.<R>createRegistryKey(key.registry()));
            holder = registry == null ? null : registry.getHolder(key.location()).orElse(null);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        if (bind() == null) throw new IllegalStateException("Trying to access unbound value: " + key);
        return holder.value();
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return bind() != null && holder.is(tag);
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }
}
