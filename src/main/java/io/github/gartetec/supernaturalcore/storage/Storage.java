package io.github.gartetec.supernaturalcore.storage;

import net.minecraft.nbt.CompoundTag;

/**
 * Base of every storage a {@link CombinedStorage} holds for one holder. A change marks the storage
 * dirty, so the next update packet carries it.
 */
public abstract class Storage {

    /**
     * The object this storage belongs to; subclasses cast it to the type their attach check admits.
     */
    protected final Object holder;
    private boolean dirty = false;

    protected Storage(Object holder) {
        this.holder = holder;
    }

    public abstract void save(CompoundTag data);

    public abstract void load(CompoundTag data);

    /**
     * Writes what changed since the last update packet. By default that is the whole storage.
     */
    public void saveOutdated(CompoundTag data) {
        save(data);
    }

    /**
     * Reads what saveOutdated wrote. By default that replaces the whole storage.
     */
    public void loadUpdate(CompoundTag data) {
        load(data);
    }

    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }
}
