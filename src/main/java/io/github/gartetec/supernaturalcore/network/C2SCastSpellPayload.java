/*
 * Carries a spell-cast request from the client and carries it out on the server thread. The
 * handler resolves the spell by id, resolves an optional living target, and splits the argument
 * string into words. It then passes all of them to SpellAPI.cast with null as the fourth argument.
 */
package io.github.gartetec.supernaturalcore.network;

import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: cast a spell by id, optionally at a targeted entity and
 * optionally forwarding whitespace-separated arguments.
 */
public record C2SCastSpellPayload(ResourceLocation spellId, int targetId, String args) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SCastSpellPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("supernaturalcore", "c2s_cast_spell"));

    // A negative targetId means no explicit target
    public static final StreamCodec<FriendlyByteBuf, C2SCastSpellPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, C2SCastSpellPayload::spellId,
            ByteBufCodecs.VAR_INT, C2SCastSpellPayload::targetId,
            ByteBufCodecs.STRING_UTF8, C2SCastSpellPayload::args,
            C2SCastSpellPayload::new);

    public static void handle(C2SCastSpellPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player))
                return;
            // Unknown spell ids are dropped without any reply.
            Spell spell = SpellAPI.getSpell(payload.spellId());
            if (spell == null)
                return;

            // The target stays null for a negative id, a missing or non-living entity, or anything
            // more than 64 blocks away (compared squared, 4096).
            LivingEntity target = null;
            if (payload.targetId() >= 0) {
                Entity e = player.serverLevel().getEntity(payload.targetId());
                if (e instanceof LivingEntity le && le.distanceToSqr(player) <= 64.0 * 64.0) {
                    target = le; // sanity range so a forged id can't aim anywhere
                }
            }
            // A blank string gives no arguments. Otherwise the string is trimmed and split on runs
            // of whitespace, so " fire  3 " gives [fire, 3].
            List<String> args = payload.args().isBlank()
                    ? List.of()
                    : Arrays.asList(payload.args().trim().split("\\s+"));
            SpellAPI.cast(player, spell, target, null, args);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
