/*
 * Carries a client request to act on one ability, sent as an id, an action code, a key number and
 * a mode, and handles it on the server thread. handle checks that the ability is registered and
 * learned by the player. It rejects any start the player cannot afford, with an action-bar
 * message, and then starts holding, releases, or flips the toggle through toggle. Action codes
 * other than the three constants are ignored.
 */
package io.github.gartetec.supernaturalcore.network;

import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: start holding, release, or toggle one of the player's
 * learned abilities.
 */
public record C2SAbilityActionPayload(ResourceLocation abilityId, int action, int keyNumber,
        int mode) implements CustomPacketPayload {

    /**
     * These are the wire action codes, and the client and handle must agree on the values.
     */
    public static final int ACTION_ACTIVATE = 0;
    public static final int ACTION_RELEASE = 1;
    public static final int ACTION_TOGGLE = 2;

    public static final CustomPacketPayload.Type<C2SAbilityActionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("supernaturalcore", "c2s_ability_action"));

    /**
     * Fields are written and read in this order: the id, then three var-ints.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SAbilityActionPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, C2SAbilityActionPayload::abilityId,
            ByteBufCodecs.VAR_INT, C2SAbilityActionPayload::action,
            ByteBufCodecs.VAR_INT, C2SAbilityActionPayload::keyNumber,
            ByteBufCodecs.VAR_INT, C2SAbilityActionPayload::mode,
            C2SAbilityActionPayload::new);

    public static void handle(C2SAbilityActionPayload payload, IPayloadContext context) {
        // Work is queued onto the main thread before it touches the player or ability storage.
        // Senders that are not server players are ignored.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player))
                return;
            SupernaturalAbility ability = AbilityAPI.getAbilityRegistry().get(payload.abilityId());
            if (ability == null)
                return;
            Abilities storage = AbilityAPI.getAbilitiesFrom(player);
            Optional<SupernaturalAbilityInstance> slot = storage.getAbility(ability);
            if (slot.isEmpty())
                return; // the player has not learned this ability

            SupernaturalAbilityInstance instance = slot.get();
            // A press that starts (or would start) something must afford it.
            boolean starting = payload.action() == ACTION_ACTIVATE
                    || (payload.action() == ACTION_TOGGLE && !instance.isToggled());
            if (starting && !ability.canAfford(instance, player)) {
                // true shows the message in the action bar rather than in chat.
                player.displayClientMessage(Component.translatable(
                        "supernaturalcore.ability.cannot_afford", ability.getName())
                        .withStyle(ChatFormatting.RED), true);
                return;
            }

            switch (payload.action()) {
                case ACTION_ACTIVATE -> storage.startHoldAbility(instance, payload.keyNumber(),
                        payload.mode());
                case ACTION_RELEASE -> storage.releaseHeldAbility(instance);
                case ACTION_TOGGLE -> toggle(payload, player, storage, instance);
                default -> {
                }
            }
        });
    }

    private static void toggle(C2SAbilityActionPayload payload, LivingEntity entity,
            Abilities storage, SupernaturalAbilityInstance instance) {
        // The state is flipped first, so the hook runs with the new state already set. The sent
        // mode is passed to the hook.
        boolean toggledOn = !instance.isToggled();
        instance.setToggled(toggledOn);
        if (toggledOn) {
            instance.getAbility().onToggleOn(instance, entity, payload.mode());
        } else {
            instance.getAbility().onToggleOff(instance, entity, payload.mode());
        }
        storage.checkAndMarkDirty(instance);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
