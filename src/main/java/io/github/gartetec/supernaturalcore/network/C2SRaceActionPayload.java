/*
 * Carries one boolean from client to server and, on the server thread, passes it to the player's
 * race data. true releases the held race ability and false starts it. A press and its key-up
 * arrive as two separate payloads.
 */
package io.github.gartetec.supernaturalcore.network;

import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.Races;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server for the held race key: starts the held race ability on
 * press and releases it on key-up.
 */
public record C2SRaceActionPayload(boolean release) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SRaceActionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("supernaturalcore", "c2s_race_action"));

    /**
     * The whole payload is a single boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SRaceActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, C2SRaceActionPayload::release,
            C2SRaceActionPayload::new);

    public static void handle(C2SRaceActionPayload payload, IPayloadContext context) {
        // Work is queued onto the main thread, and only server players are handled.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player))
                return;
            Races races = RaceAPI.getRaceFrom(player);
            if (payload.release()) {
                races.releaseHeldAbility();
            } else {
                races.startHeldAbility();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
