/*
 * Attaches one KeybindData to each living entity through the storage registry, using the same
 * registration pattern as the grace storage; getKey stays null until the registration event runs.
 * getData returns the live object, so callers change bindings in place. save nests the whole
 * KeybindData under the "keybind_data" entry, and load reads it back from there.
 */
package io.github.gartetec.supernaturalcore.keybind;

import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageEvents;
import io.github.gartetec.supernaturalcore.storage.StorageKey;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class KeybindStorage extends Storage {
    private static StorageKey<KeybindStorage> key = null;

    public static StorageKey<KeybindStorage> getKey() {
        return key;
    }

    public static void init() {
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> {
            key = registry.register(
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", "keybind_storage"),
                KeybindStorage.class,
                target -> target instanceof LivingEntity,
                target -> new KeybindStorage((LivingEntity) target)
            );
        });
    }

    private static final String DATA_KEY = "keybind_data";

    private final KeybindData data = new KeybindData();

    protected KeybindStorage(LivingEntity holder) {
        super(holder);
    }

    public KeybindData getData() {
        return data;
    }

    @Override
    public void save(CompoundTag dataTag) {
        dataTag.put(DATA_KEY, data.toNBT());
    }

    @Override
    public void load(CompoundTag dataTag) {
        // When the entry is missing, the current data is left as it is, which on a new storage
        // means the empty defaults.
        if (dataTag.contains(DATA_KEY)) {
            data.fromNBT(dataTag.getCompound(DATA_KEY));
        }
    }
}
