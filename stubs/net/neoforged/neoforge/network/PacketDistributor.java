// Stand-in for NeoForge (net.neoforged.neoforge): sends payloads between the integrated server and
// the one local client. Each payload is encoded with its codec, decoded and handed to the handler
// registered for that direction. Only the local player has a client, and it tracks every other
// entity of its world.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Delivers at once on the caller's thread through an encode and decode round trip, unlike
 * NeoForge, which sends packets over the network connection.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer local = localServerPlayer();
        if (local != null) deliver(payload, true, local);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // A player other than the local one gets nothing, unlike NeoForge, which sends to any
        // connected player.
        if (player == localServerPlayer()) deliver(payload, false, Minecraft.getInstance().player);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        ServerPlayer local = localServerPlayer();
        if (local != null && entity != local && entity.level() == local.level()) {
            deliver(payload, false, Minecraft.getInstance().player);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity == localServerPlayer()) sendToPlayer((ServerPlayer) entity, payload);
        else sendToPlayersTrackingEntity(entity, payload);
    }

    private static ServerPlayer localServerPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return null;
        return mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.find(payload.type().id(), toServer);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
