/*
 * Static lookups that fetch an entity's keybind storage, or the KeybindData inside it, by the
 * registered storage key.
 */
package io.github.gartetec.supernaturalcore.keybind;

import io.github.gartetec.supernaturalcore.storage.api.StorageAccess;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Public API for other mods to read keybind data. */
public final class KeybindAPI {
    private KeybindAPI() {}

    @Nullable
    public static KeybindStorage getFrom(LivingEntity entity) {
        return StorageAccess.getStorage(entity, KeybindStorage.getKey());
    }

    @Nullable
    public static KeybindData getDataFrom(LivingEntity entity) {
        KeybindStorage storage = getFrom(entity);
        // Null when the entity has no keybind storage attached.
        return storage == null ? null : storage.getData();
    }
}
