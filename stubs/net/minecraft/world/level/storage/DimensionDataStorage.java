// Stand-in for Minecraft (net.minecraft): the saved data of one world.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Holds each world's saved data by name; save writes the dirty ones to their NBT form, read back on first access. */
public class DimensionDataStorage {
    private final ServerLevel level;
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    public DimensionDataStorage(ServerLevel level) {
        this.level = level;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> saved.containsKey(n)
                ? factory.deserializer().apply(saved.get(n), level.registryAccess())
                : factory.constructor().get());
    }

    /** Writes the dirty data and forgets the loaded objects, as a restart would. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) saved.put(name, data.save(new CompoundTag(), level.registryAccess()));
            data.setDirty(false);
        });
        cache.clear();
    }
}
