/*
 * Defines the event through which storage types are registered for entities. Each handler receives
 * a StorageRegistry and registers an id, a class, a predicate that selects holders, and a factory
 * that builds the storage for a holder.
 */
package io.github.gartetec.supernaturalcore.storage;

import io.github.gartetec.supernaturalcore.event.Event;
import io.github.gartetec.supernaturalcore.event.EventFactory;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public final class StorageEvents {

    private StorageEvents() {
    }

    public static final Event<RegisterStorage> REGISTER_ENTITY_STORAGE = registerEvent();

    @FunctionalInterface
    public interface RegisterStorage {
        void register(StorageRegistry registry);
    }

    private static Event<RegisterStorage> registerEvent() {
        // The invoker passes the same registry to every handler in turn.
        return EventFactory.createEventResult(handlers -> (registry) -> {
            for (RegisterStorage handler : handlers) {
                handler.register(registry);
            }
        });
    }

    @FunctionalInterface
    public interface StorageFactory {
        /**
         * The holder arrives as Object, so the factory must cast it itself.
         */
        Storage create(Object holder);
    }

    public interface StorageRegistry {
        <S extends Storage> StorageKey<S> register(
                ResourceLocation id,
                Class<S> storageClass,
                Predicate<Object> attachTargetCheck,
                StorageFactory factory
        );
    }

}
