/*
 * Keeps the single registry that the registration event fills, and uses it to attach storages to a
 * CombinedStorage and to rebuild storages from saved ids. getEntityStorage creates an entity's
 * CombinedStorage on first use. The sync methods only read the attachment, never create it, and
 * send a SyncStoragePayload: a full snapshot with the flag false, or dirty storages only with
 * true. init must run after the handlers are registered and before any storage fills, because
 * filling attaches only ids that are already registered.
 */
package io.github.gartetec.supernaturalcore.storage;

import io.github.gartetec.supernaturalcore.network.SyncStoragePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class StorageManager {

    private static final StorageRegistryImpl ENTITY_STORAGE_REGISTRY = new StorageRegistryImpl();

    private StorageManager() {
    }

    public static void init() {
        StorageEvents.REGISTER_ENTITY_STORAGE.invoker().register(ENTITY_STORAGE_REGISTRY);
    }

    public static void initialStorageFilling(CombinedStorage storage) {
        ENTITY_STORAGE_REGISTRY.attach(storage);
    }

    public static @Nullable Storage constructStorageFor(StorageType type, ResourceLocation id, Object holder) {
        try {
            return ENTITY_STORAGE_REGISTRY.construct(id, holder);
        } catch (Exception e) {
            CombinedStorage.LOG.warn("Failed to construct storage for id {}", id, e);
            return null;
        }
    }

    public static CombinedStorage getEntityStorage(Entity entity) {
        CombinedStorage storage = entity.getData(StorageAttachments.ENTITY_STORAGE.get());
        if (storage == null) {
            storage = new CombinedStorage(StorageType.ENTITY, entity);
            // Storing the new instance means that later reads, including the sync methods, see
            // this same object.
            entity.setData(StorageAttachments.ENTITY_STORAGE, storage);
        }
        return storage;
    }

    public static void syncTarget(ServerPlayer target) {
        CombinedStorage storage = target.getData(StorageAttachments.ENTITY_STORAGE.get());
        // An entity that never got storage sends nothing, and no storage is created for it.
        if (storage == null) return;
        PacketDistributor.sendToPlayer(target, new SyncStoragePayload(false, target.getId(), storage.toNBT()));
    }

    public static void syncTargetDirty(ServerPlayer target) {
        CombinedStorage storage = target.getData(StorageAttachments.ENTITY_STORAGE.get());
        if (storage == null) return;
        if (!storage.isDirty()) return;
        // Passing true clears the dirty flags, so only the first sync after a change carries it,
        // and it goes to the player and to everyone tracking them.
        SyncStoragePayload payload = new SyncStoragePayload(true, target.getId(), storage.createUpdatePacket(true));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, payload);
    }

    public static void syncTrackersDirty(Entity entity) {
        CombinedStorage storage = entity.getData(StorageAttachments.ENTITY_STORAGE.get());
        if (storage == null || !storage.isDirty()) return;
        // This excludes the entity itself, and because flags are cleared, a following
        // syncTargetDirty for the same change sends nothing.
        PacketDistributor.sendToPlayersTrackingEntity(entity, new SyncStoragePayload(true, entity.getId(), storage.createUpdatePacket(true)));
    }

    public static void syncEntityTo(ServerPlayer viewer, Entity entity) {
        CombinedStorage storage = entity.getData(StorageAttachments.ENTITY_STORAGE.get());
        if (storage == null) return;
        PacketDistributor.sendToPlayer(viewer, new SyncStoragePayload(false, entity.getId(), storage.toNBT()));
    }

    private static class StorageRegistryImpl implements StorageEvents.StorageRegistry {

        /**
         * register writes both maps under the same id, so attach can rely on a factory existing
         * for every id that has a predicate.
         */
        private final Map<ResourceLocation, Predicate<Object>> predicates = new HashMap<>();
        private final Map<ResourceLocation, StorageEvents.StorageFactory> factories = new HashMap<>();

        @Override
        public <S extends Storage> StorageKey<S> register(
                ResourceLocation id,
                Class<S> storageClass,
                Predicate<Object> attachCheck,
                StorageEvents.StorageFactory factory
        ) {
            predicates.put(id, attachCheck);
            factories.put(id, factory);
            // Registering an id again replaces its predicate and factory, and each call returns a
            // new key.
            return new StorageKey<>(id, storageClass);
        }

        public void attach(CombinedStorage storage) {
            Object holder = storage.getHolder();
            predicates.forEach((id, check) -> {
                if (!check.test(holder)) return;
                // Ids already loaded from saved data are skipped, so their loaded state is not
                // replaced by a fresh storage.
                if (storage.containsId(id)) return;
                // Unlike construct through constructStorageFor, a factory exception here is not
                // caught and propagates out of ensureFilled.
                Storage constructed = factories.get(id).create(holder);
                storage.add(id, constructed);
            });
        }

        public @Nullable Storage construct(ResourceLocation id, Object holder) {
            StorageEvents.StorageFactory factory = factories.get(id);
            if (factory == null) return null;
            return factory.create(holder);
        }

    }

}
