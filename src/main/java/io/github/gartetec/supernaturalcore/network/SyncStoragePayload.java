/*
 * Carries an entity's storage from server to client, either as a full snapshot or as an
 * incremental update. STREAM_CODEC writes the update flag, then the entity id as a VarInt, then
 * the tag, and reads them back in that order into the constructor. handle defers the work to the
 * main thread, finds the entity in the client level, fetches its CombinedStorage from
 * StorageManager and applies the tag.
 */
package io.github.gartetec.supernaturalcore.network;

import io.github.gartetec.supernaturalcore.storage.CombinedStorage;
import io.github.gartetec.supernaturalcore.storage.StorageManager;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 → 客户端：同步实体存储数据包
 * <p>
 * 将实体存储的完整数据或增量更新发送给客户端。
 * <p>
 * 字段：
 * <ul>
 *   <li>{@code update} — true 表示增量更新，false 表示完整同步</li>
 *   <li>{@code entityId} — 目标实体 ID</li>
 *   <li>{@code storage} — 完整的存储 NBT 或增量更新 NBT</li>
 * </ul>
 */
public record SyncStoragePayload(
        boolean update,
        int entityId,
        CompoundTag storage
) implements CustomPacketPayload {

    /** 数据包类型标识符 */
    public static final Type<SyncStoragePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("supernaturalcore", "sync_storage"));

    /**
     * 流式编解码器：将 Boolean + VarInt + CompoundTag 序列化/反序列化
     */
    public static final StreamCodec<FriendlyByteBuf, SyncStoragePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncStoragePayload::update,
            ByteBufCodecs.VAR_INT, SyncStoragePayload::entityId,
            ByteBufCodecs.COMPOUND_TAG, SyncStoragePayload::storage,
            SyncStoragePayload::new
    );

    /**
     * 处理此数据包（仅在客户端执行）
     * <p>
     * 查找目标实体，获取其 CombinedStorage，然后调用对应的
     * handleUpdatePacket（增量）或 load（完整）方法应用数据。
     */
    public static void handle(SyncStoragePayload payload, IPayloadContext context) {
        // Deferring the work moves it off the network thread, so the client level and storage are
        // read on the thread that owns them.
        context.enqueueWork(() -> {
            // On a non-client distribution the payload is dropped without effect.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            final Minecraft mc = Minecraft.getInstance();
            // With no world loaded the payload is discarded, not retried later.
            if (mc.level == null) return;

            final Entity entity = mc.level.getEntity(payload.entityId());
            // If the id is unknown in the current level, for example because the entity is not yet
            // spawned on this client, the data is lost.
            if (entity == null) return;

            final CombinedStorage storage = StorageManager.getEntityStorage(entity);
            // For example, (true, 42, tag) merges the delta into entity 42's storage, while
            // (false, 42, tag) replaces its contents through load.
            if (payload.update()) {
                storage.handleUpdatePacket(payload.storage());
            } else {
                storage.load(payload.storage());
            }
        });
    }

    /** 获取数据包类型（CustomPacketPayload 要求） */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returning the shared TYPE keeps this payload matched to the codec and handler registered
        // under the same identifier.
        return TYPE;
    }
}
