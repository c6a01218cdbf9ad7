/*
 * Applies one client keybind change to the player's server-side keybind data, then marks the
 * storage dirty. The action code decides which fields count. slot and abilityId are used for
 * binding, abilityId for cycling modes, and preset for switching presets.
 */
package io.github.gartetec.supernaturalcore.network;

import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.keybind.KeybindAPI;
import io.github.gartetec.supernaturalcore.keybind.KeybindData;
import io.github.gartetec.supernaturalcore.keybind.KeybindStorage;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server keybind changes: bind an ability to a slot, cycle an
 * ability's mode, or switch the active preset. Slot binds of non-bindable
 * abilities are ignored.
 */
public record C2SKeybindPayload(int action, int slot, int preset,
        ResourceLocation abilityId) implements CustomPacketPayload {

    /**
     * These are the wire action codes handled by the switch in handle.
     */
    public static final int ACTION_SET_SLOT = 0;
    public static final int ACTION_CYCLE_MODE = 1;
    public static final int ACTION_SET_PRESET = 2;

    public static final CustomPacketPayload.Type<C2SKeybindPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("supernaturalcore", "c2s_keybind"));

    public static final StreamCodec<FriendlyByteBuf, C2SKeybindPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SKeybindPayload::action,
            ByteBufCodecs.VAR_INT, C2SKeybindPayload::slot,
            ByteBufCodecs.VAR_INT, C2SKeybindPayload::preset,
            ResourceLocation.STREAM_CODEC, C2SKeybindPayload::abilityId,
            C2SKeybindPayload::new);

    public static void handle(C2SKeybindPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player))
                return;
            KeybindStorage storage = KeybindAPI.getFrom(player);
            // Players without keybind storage are ignored.
            if (storage == null)
                return;
            KeybindData data = storage.getData();

            switch (payload.action()) {
                case ACTION_SET_SLOT -> {
                    // Only registered abilities that are not bindable are rejected. A null or
                    // unregistered id reaches setSlotAbility unchanged.
                    if (payload.abilityId() != null) {
                        SupernaturalAbility ability = AbilityAPI.getAbilityRegistry().get(payload.abilityId());
                        if (ability != null && !ability.isBindable())
                            return; // non-bindable abilities are never slotted
                    }
                    data.setSlotAbility(payload.slot(), payload.abilityId());
                }
                case ACTION_CYCLE_MODE -> {
                    SupernaturalAbility ability = AbilityAPI.getAbilityRegistry().get(payload.abilityId());
                    // The mode count comes from a fresh default instance, and an unregistered
                    // ability counts as 1 mode.
                    int modes = ability == null ? 1 : ability.createDefaultInstance().getModes();
                    data.cycleMode(payload.abilityId(), modes);
                }
                case ACTION_SET_PRESET -> data.setActivePreset(payload.preset());
                default -> {
                }
            }
            // This runs for every action except a rejected bind, including unknown codes that
            // changed nothing.
            storage.markDirty();
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
