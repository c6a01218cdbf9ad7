/*
 * Static helpers that fetch an entity's combined storage from StorageManager on every call, then
 * read one component by its key's id, mark the storage dirty, or push a sync to a player.
 */
package io.github.gartetec.supernaturalcore.storage.api;

import io.github.gartetec.supernaturalcore.storage.CombinedStorage;
import io.github.gartetec.supernaturalcore.storage.Storage;
import io.github.gartetec.supernaturalcore.storage.StorageKey;
import io.github.gartetec.supernaturalcore.storage.StorageManager;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 获取实体组件 API 入口。
 *
 * 所有操作直接基于 {@link StorageManager}。
 */
public final class StorageAccess {

    private StorageAccess() {}

    /**
     * 获取指定 id 的组件，无则返回 null。
     */
    @Nullable
    public static <T extends Storage> T getStorage(Entity entity, StorageKey<T> storageKey) {
        CombinedStorage combined = StorageManager.getEntityStorage(entity);
        // The lookup uses only the key's id, so two keys with the same id resolve to the same
        // entry.
        return combined.get(storageKey.id());
    }

    /**
     * Optional 包裹版本，供不想处理 null 的调用者使用。
     */
    @NotNull
    public static <T extends Storage> Optional<T> getStorageOptional(
            Entity entity, StorageKey<T> storageKey) {
        return Optional.ofNullable(getStorage(entity, storageKey));
    }

    /**
     * 手动触发同步：仅在服务端对玩家推送数据。
     */
    public static void sync(Entity entity) {
        // Client-side calls return without doing anything.
        if (entity.level().isClientSide()) return;
        // Non-player entities are skipped, so sync only ever pushes for server players.
        if (entity instanceof ServerPlayer sp) {
            StorageManager.syncTarget(sp);
        }
    }

    /**
     * 手动标记数据为脏。
     */
    public static void markDirty(Entity entity) {
        // This marks the entity's whole combined storage, not a single component.
        StorageManager.getEntityStorage(entity).markDirty();
    }

}
