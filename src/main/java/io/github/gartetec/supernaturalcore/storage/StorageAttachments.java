/*
 * Registers a NeoForge attachment type, supernaturalcore:entity_storage, that holds an entity's
 * CombinedStorage, together with a serializer for saving and loading it. The default value is
 * null, so no CombinedStorage exists until StorageManager.getEntityStorage sets one or saved data
 * is read. register must receive the event bus so that the deferred register takes effect.
 */
package io.github.gartetec.supernaturalcore.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class StorageAttachments {

    private StorageAttachments() {
    }

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(
            NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            "supernaturalcore"
    );

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CombinedStorage>> ENTITY_STORAGE = ATTACHMENT_TYPES.register(
            "entity_storage",
            () -> AttachmentType
                    .builder(() -> (CombinedStorage) null)
                    .serialize(new CombinedStorageSerializer())
                    .build()
    );

    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }

    private record CombinedStorageSerializer() implements IAttachmentSerializer<CompoundTag, CombinedStorage> {

        @Override
        public CombinedStorage read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
            // The holder is cast to Entity and the type is fixed to ENTITY, so this serializer
            // only works for entities. load runs before any filling, so saved storages take
            // precedence.
            CombinedStorage storage = new CombinedStorage(StorageType.ENTITY, (Entity) holder);
            storage.load(tag);
            return storage;
        }

        @Override
        public CompoundTag write(CombinedStorage storage, HolderLookup.Provider provider) {
            // A raw getData call can store the null default; null leaves it out of the saved data.
            return storage == null ? null : storage.toNBT();
        }

    }

}
