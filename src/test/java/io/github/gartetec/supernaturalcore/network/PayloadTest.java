/*
 * Checks the mod's network payloads in two ways. Each payload's stream codec must rebuild an equal
 * value and read back every byte it wrote. Keybind payloads sent through the client network path
 * must also change the local player's keybind data. The static block registers one ability that
 * refuses binding and one with three modes for the keybind test. That test runs its steps in order
 * on one player, so each assertion depends on the state left by the sends before it.
 */
package io.github.gartetec.supernaturalcore.network;

import static io.github.gartetec.supernaturalcore.network.C2SKeybindPayload.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.keybind.KeybindAPI;
import io.github.gartetec.supernaturalcore.keybind.KeybindData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class PayloadTest {
    private static final ResourceLocation FOCUS = ResourceLocation.fromNamespaceAndPath("examplemod", "focus");
    private static final ResourceLocation UNBINDABLE = ResourceLocation.fromNamespaceAndPath("test", "payload_unbindable");
    private static final ResourceLocation MODES = ResourceLocation.fromNamespaceAndPath("test", "payload_modes");

    static {
        // Registration sits in the static initializer so both abilities are in the registry before
        // any test in the class sends a payload naming them.
        AbilityAPI.getAbilityRegistry().register(UNBINDABLE, () -> new SupernaturalAbility() {
            @Override
            public boolean isBindable() { return false; }
        });
        AbilityAPI.getAbilityRegistry().register(MODES, () -> new SupernaturalAbility() {
            @Override
            public int getModes(SupernaturalAbilityInstance instance) { return 3; }
        });
    }

    /**
     * Sends one value through a fresh buffer and back. The equality check relies on the payload's
     * equals comparing field values. The zero-readable-bytes check catches a decoder that reads
     * fewer bytes than the encoder wrote, and the value's text becomes the failure message.
     */
    private static <T> void assertRoundTrip(StreamCodec<FriendlyByteBuf, T> codec, T value) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, value);
        assertEquals(value, codec.decode(buf));
        assertEquals(0, buf.readableBytes(), value.toString());
    }

    @Test
    void everyPayloadSurvivesItsStreamCodec() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("energy", 12.5);
        tag.putString("id", "a:b");
        assertRoundTrip(SyncStoragePayload.STREAM_CODEC, new SyncStoragePayload(true, 300, tag));
        // An empty tag and a false flag cover the smallest encoding, next to the filled case
        // above.
        assertRoundTrip(SyncStoragePayload.STREAM_CODEC, new SyncStoragePayload(false, 1, new CompoundTag()));
        assertRoundTrip(C2SAbilityActionPayload.STREAM_CODEC, new C2SAbilityActionPayload(FOCUS, 2, 1, 300));
        assertRoundTrip(C2SRaceActionPayload.STREAM_CODEC, new C2SRaceActionPayload(true));
        assertRoundTrip(C2SKeybindPayload.STREAM_CODEC, new C2SKeybindPayload(ACTION_SET_PRESET, 2, 200, FOCUS));
        // The text holds non-ASCII letters, so the string encoding must survive multi-byte
        // characters.
        assertRoundTrip(C2SCastSpellPayload.STREAM_CODEC, new C2SCastSpellPayload(FOCUS, 77, "Dev ünïcode"));
    }

    @Test
    void keybindPayloadSetsSlotsCyclesModesAndWrapsPresets() {
        var player = TestWorld.localPlayer(0);
        KeybindData data = KeybindAPI.getDataFrom(player);
        // Each assertion reads the data right after a send, so the test expects the payload to be
        // handled before sendToServer returns.
        ClientNetwork.sendToServer(new C2SKeybindPayload(ACTION_SET_SLOT, 1, 0, FOCUS));
        ClientNetwork.sendToServer(new C2SKeybindPayload(ACTION_SET_SLOT, 2, 0, UNBINDABLE));
        assertEquals(FOCUS, data.getSlotAbility(1));
        // Slot 2 stays empty because UNBINDABLE reports itself as not bindable.
        assertNull(data.getSlotAbility(2));

        List<Integer> modes = new java.util.ArrayList<>();
        // With three modes each cycle moves forward by one and wraps, so starting from 0 the
        // recorded modes are 1, 2 and then 0 again.
        for (int i = 0; i < 3; i++) {
            ClientNetwork.sendToServer(new C2SKeybindPayload(ACTION_CYCLE_MODE, 0, 0, MODES));
            modes.add(data.getMode(MODES));
        }
        assertEquals(List.of(1, 2, 0), modes);

        // Index 10 becomes preset 1 and -1 becomes preset 8, which matches wrapping into the range
        // 0..8. Slot 1 reads empty because FOCUS was bound under the preset that was active before
        // the switch.
        ClientNetwork.sendToServer(new C2SKeybindPayload(ACTION_SET_PRESET, 0, 10, FOCUS));
        assertEquals(1, data.getActivePreset());
        assertNull(data.getSlotAbility(1));
        ClientNetwork.sendToServer(new C2SKeybindPayload(ACTION_SET_PRESET, 0, -1, FOCUS));
        assertEquals(8, data.getActivePreset());
        // The changes must also leave the keybind holder marked dirty.
        assertTrue(KeybindAPI.getFrom(player).isDirty());
    }
}
