/*
 * Groups every storage of one holder by id, and serializes them as a list of compounds, each
 * stamped with its id. Storages appear in two ways: the first ensureFilled asks StorageManager to
 * attach each registered storage whose predicate accepts the holder, and load builds storages for
 * the ids found in saved data. toNBT writes a full snapshot. createUpdatePacket writes only dirty
 * storages through saveOutdated, and handleUpdatePacket passes such entries to existing storages
 * through loadUpdate.
 */
package io.github.gartetec.supernaturalcore.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombinedStorage {

    public static final Logger LOG = LoggerFactory.getLogger("SupernaturalCore/Storage");

    private static final String STORAGE_LIST_KEY = "supernaturalcore_storage";
    private static final String STORAGE_ID_KEY = "supernaturalcore_storage_id";

    private final Map<ResourceLocation, Storage> storages = new HashMap<>();
    private final Object holder;
    private final StorageType type;

    /**
     * The flag is set before filling starts, so a nested ensureFilled call made during filling
     * returns at once instead of filling again.
     */
    private boolean filled = false;

    public CombinedStorage(StorageType type, Object holder) {
        this.type = type;
        this.holder = holder;
    }

    public void ensureFilled() {
        if (filled) return;
        filled = true;
        StorageManager.initialStorageFilling(this);
    }

    public StorageType getType() {
        return this.type;
    }

    public Object getHolder() {
        return this.holder;
    }

    public CompoundTag toNBT() {
        // Filling first means storages the holder has never used still appear in the snapshot.
        ensureFilled();
        CompoundTag tag = new CompoundTag();
        ListTag entriesTag = new ListTag();
        this.storages.forEach((id, storage) -> {
            CompoundTag storageTag = new CompoundTag();
            // The id shares the compound that the storage saves into, so a storage that writes
            // this same key would overwrite it.
            storageTag.putString(STORAGE_ID_KEY, id.toString());
            storage.save(storageTag);
            entriesTag.add(storageTag);
        });
        tag.put(STORAGE_LIST_KEY, entriesTag);
        return tag;
    }

    /**
     * load does not fill first. Loaded storages enter the map, and a later ensureFilled skips
     * their ids through containsId, adding only the missing ones.
     */
    public void load(CompoundTag tag) {
        ListTag entriesTag = tag.getList(STORAGE_LIST_KEY, Tag.TAG_COMPOUND);
        entriesTag.forEach(t -> {
            CompoundTag storageTag = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.tryParse(storageTag.getString(STORAGE_ID_KEY));
            // Entries whose id fails to parse are skipped without a warning.
            if (id == null) return;
            Storage storage = StorageManager.constructStorageFor(this.type, id, this.holder);
            // A null result means either no factory is registered for this id or the factory
            // threw.
            if (storage == null) {
                LOG.warn("Failed to construct storage for id {}. All information about this storage will be dropped!", id);
                return;
            }
            storage.load(storageTag);
            this.storages.put(id, storage);
        });
    }

    /**
     * Unlike load, this never constructs storages. Only ids already in the map, after filling,
     * receive updates.
     */
    public void handleUpdatePacket(CompoundTag tag) {
        ensureFilled();
        ListTag entriesTag = tag.getList(STORAGE_LIST_KEY, Tag.TAG_COMPOUND);
        for (Tag t : entriesTag) {
            CompoundTag storageTag = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.tryParse(storageTag.getString(STORAGE_ID_KEY));
            if (id == null) continue;

            Storage storage = this.storages.get(id);
            if (storage == null) {
                LOG.warn("Failed to find storage for id {}. All information about this storage will be dropped!", id);
                continue;
            }

            storage.loadUpdate(storageTag);
        }
    }

    /**
     * add and containsId do not call ensureFilled, because StorageManager uses them while filling
     * is in progress.
     */
    public void add(ResourceLocation id, Storage storage) {
        this.storages.put(id, storage);
    }

    public <S extends Storage> S get(ResourceLocation id) {
        ensureFilled();
        // The cast is unchecked, so asking for the wrong S fails with ClassCastException where the
        // result is assigned. A missing id gives null.
        return (S) this.storages.get(id);
    }

    public boolean containsId(ResourceLocation id) {
        return this.storages.containsKey(id);
    }

    /**
     * With clean true, the dirty flags are cleared after writing, so the next packet carries only
     * newer changes. For example, with two storages of which one is dirty, the list holds one
     * entry.
     */
    public CompoundTag createUpdatePacket(boolean clean) {
        ensureFilled();
        CompoundTag tag = new CompoundTag();
        ListTag entriesTag = new ListTag();
        this.storages.forEach((id, storage) -> {
            if (!storage.isDirty()) return;
            CompoundTag storageTag = new CompoundTag();
            storageTag.putString(STORAGE_ID_KEY, id.toString());
            storage.saveOutdated(storageTag);
            entriesTag.add(storageTag);
            if (clean) storage.clearDirty();
        });
        tag.put(STORAGE_LIST_KEY, entriesTag);
        return tag;
    }

    /**
     * Marks every storage of the holder dirty, so the next update packet carries all of them.
     */
    public void markDirty() {
        ensureFilled();
        this.storages.values().forEach(Storage::markDirty);
    }

    public boolean isDirty() {
        ensureFilled();
        for (Storage storage : this.storages.values()) {
            // The check stops at the first dirty storage.
            if (storage.isDirty()) return true;
        }
        return false;
    }

}
