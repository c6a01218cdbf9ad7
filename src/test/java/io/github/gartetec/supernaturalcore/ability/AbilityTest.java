/*
 * Exercises the ability system on the shared test host: learning and forgetting through
 * cancellable events, temporary grants with timers and revoke conditions, held and toggled
 * activation, and the pre-tick event. Two test abilities record each hook they run as a counter in
 * the user's persistent data, so assertions read those counters to learn which hooks fired. Each
 * test takes a new player from TestWorld, so counters, learned abilities and keybind slots start
 * empty. Event listeners are registered inside try blocks and removed in finally, so a failing
 * assertion does not leave a veto active for later tests.
 */
package io.github.gartetec.supernaturalcore.ability;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static org.junit.jupiter.api.Assertions.*;

import example.ExampleAddon;
import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.AbilityEvents;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.ability.api.TemporaryAbilities;
import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.event.EventResult;
import io.github.gartetec.supernaturalcore.keybind.KeybindAPI;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.junit.jupiter.api.Test;

class AbilityTest {
    /**
     * Toggleable; counts its hooks in the user's persistent data; unaffordable while "test:broke" is set.
     * Mastered at 40; its instances are a subclass.
     */
    static final class Probe extends SupernaturalAbility {
        @Override
        public int getMaxMastery() {
            // Returning 40 lets learnAbility(PROBE, 40) in the first test reach the maximum
            // exactly, so the instance must report itself mastered.
            return 40;
        }

        @Override
        public SupernaturalAbilityInstance createDefaultInstance() {
            // An anonymous subclass, so the equality check on learned.copy() in the first test
            // covers instances whose class is not SupernaturalAbilityInstance itself.
            return new SupernaturalAbilityInstance(this) {};
        }

        @Override
        public boolean canAfford(SupernaturalAbilityInstance instance, LivingEntity user) {
            // The flag is read on every check, so a test can make the ability unaffordable partway
            // through by setting test:broke, as toggleFlipsAndOnlyStartingNeedsToAfford does.
            return !user.getPersistentData().getBoolean("test:broke");
        }

        @Override
        public void onToggleOn(SupernaturalAbilityInstance instance, LivingEntity user, int source) {
            count(user, "on");
        }

        @Override
        public void onToggleOff(SupernaturalAbilityInstance instance, LivingEntity user, int source) {
            count(user, "off");
        }

        @Override
        public void onTick(SupernaturalAbilityInstance instance, LivingEntity user) {
            count(user, "tick");
        }

        private static void count(LivingEntity user, String key) {
            // getInt yields 0 for a missing key, so the first call for a key stores 1 and each
            // later call adds one.
            CompoundTag data = user.getPersistentData();
            data.putInt(key, data.getInt(key) + 1);
        }
    }

    /** Held: raises spiritual pressure, asks to stop at its third tick, counts its releases. */
    static final class Stopping extends SupernaturalAbility {
        Stopping() {
            // PROBE_ID doubles as this modifier's id; it adds 2.0 to spiritual pressure while the
            // ability is held, and the tests expect the attribute back at 0.0 once the hold ends.
            addHeldAttributeModifier(SupernaturalAttributes.SPIRITUAL_PRESSURE, PROBE_ID, 2.0, AttributeModifier.Operation.ADD_VALUE);
        }

        @Override
        public boolean canTick(SupernaturalAbilityInstance instance, LivingEntity user) {
            // Allows every tick, so whether the hold goes on is left to onHeld's return value.
            return true;
        }

        @Override
        public boolean onHeld(SupernaturalAbilityInstance instance, LivingEntity user, int ticksHeld) {
            // With ticksHeld < 3, ticks 1 and 2 keep the hold and tick 3 asks to stop; the test
            // sees 2.0 after two ticks and an empty held list after one more.
            return ticksHeld < 3;
        }

        @Override
        public void onRelease(SupernaturalAbilityInstance instance, LivingEntity user, int keyBinding, int mode) {
            // Counted so a test can check that a hold ended by onHeld still runs the release hook
            // exactly once.
            Probe.count(user, "release");
        }
    }

    /**
     * Ids live in the test namespace; PROBE_ID is also the keybind slot entry the tests expect
     * after Probe is learned.
     */
    static final ResourceLocation PROBE_ID = ResourceLocation.fromNamespaceAndPath("test", "ability_probe");
    /**
     * Source id under which the revoke condition in the static block is registered; grants made
     * with it can be revoked once test:revoke is set.
     */
    static final ResourceLocation REVOKE_SOURCE = ResourceLocation.fromNamespaceAndPath("test", "ability_revoke");
    /**
     * Registered in static fields, because the registries are static and shared by every test in
     * the JVM.
     */
    static final SupernaturalAbility PROBE = AbilityAPI.getAbilityRegistry().register(PROBE_ID, Probe::new).get();
    /**
     * A plain ability with default hooks, used where only granting, merging and revoking matter.
     */
    static final SupernaturalAbility SPARE = AbilityAPI.getAbilityRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("test", "ability_spare"), SupernaturalAbility::new).get();
    static final SupernaturalAbility STOPPING = AbilityAPI.getAbilityRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("test", "ability_stopping"), Stopping::new).get();

    static {
        // Reads a persistent flag so the timer test can trigger revocation by setting it; per that
        // test the condition takes effect only on ticks where tickCount is a multiple of 20.
        TemporaryAbilities.registerRevokeCondition(REVOKE_SOURCE, (e, i) -> e.getPersistentData().getBoolean("test:revoke"));
    }

    private static SupernaturalAbilityInstance instance(LivingEntity entity, SupernaturalAbility ability) {
        // orElseThrow makes a test fail at the lookup when the entity lacks the ability, not later
        // on a null.
        return AbilityAPI.getAbilitiesFrom(entity).getAbility(ability).orElseThrow();
    }

    @Test
    void learnAndForgetGoThroughTheirEvents() {
        ServerPlayer p = TestWorld.player(0);
        Abilities abilities = AbilityAPI.getAbilitiesFrom(p);
        // The veto applies only to this player; any other entity gets pass, so players of other
        // tests are not blocked.
        AbilityEvents.LearnAbility noLearn = (s, i, e) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        AbilityEvents.LEARN_ABILITY.register(noLearn);
        try {
            assertFalse(abilities.learnAbility(PROBE, 40));
            assertTrue(abilities.getAbility(PROBE).isEmpty());
        } finally {
            AbilityEvents.LEARN_ABILITY.unregister(noLearn);
        }
        // Once the listener is gone the same call succeeds and stores 40 mastery points.
        assertTrue(abilities.learnAbility(PROBE, 40));
        SupernaturalAbilityInstance learned = instance(p, PROBE);
        assertEquals(40, learned.getMasteryPoint());
        assertTrue(learned.isMastered());
        assertEquals(learned, learned.copy());
        // Learning also placed the ability in keybind slot 0, which is free on a fresh player.
        assertEquals(PROBE_ID, KeybindAPI.getDataFrom(p).getSlotAbility(0));

        AbilityEvents.ForgetAbility noForget = (s, i, e) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        AbilityEvents.FORGET_ABILITY.register(noForget);
        try {
            assertFalse(abilities.forgetAbility(PROBE));
            // assertSame shows the vetoed forget left the very instance in place, not a
            // replacement.
            assertSame(learned, instance(p, PROBE));
        } finally {
            AbilityEvents.FORGET_ABILITY.unregister(noForget);
        }
        assertTrue(abilities.forgetAbility(PROBE));
        assertTrue(abilities.getAbility(PROBE).isEmpty());
    }

    @Test
    void temporaryGrantsMergeAndArePromotedByLearning() {
        ServerPlayer p = TestWorld.player(0);
        // Zero and negative durations are refused and grant nothing.
        assertFalse(TemporaryAbilities.grant(p, SPARE, 0, null));
        assertFalse(TemporaryAbilities.grant(p, SPARE, -5, null));
        assertTrue(TemporaryAbilities.grant(p, SPARE, 40, null));
        SupernaturalAbilityInstance temp = instance(p, SPARE);
        // Grants merge without shortening: 20 after 40 keeps 40, while 100 raises it to 100.
        assertTrue(TemporaryAbilities.grant(p, SPARE, 20, null));
        assertEquals(40, temp.getTemporaryTicks());
        assertTrue(TemporaryAbilities.grant(p, SPARE, 100, null));
        assertEquals(100, temp.getTemporaryTicks());
        // NO_TIMER outranks any later finite duration, so the 500-tick grant leaves it at
        // NO_TIMER.
        assertTrue(TemporaryAbilities.grant(p, SPARE, TemporaryAbilities.NO_TIMER, null));
        assertTrue(TemporaryAbilities.grant(p, SPARE, 500, null));
        assertEquals(TemporaryAbilities.NO_TIMER, temp.getTemporaryTicks());

        // Learning an ability held only temporarily keeps the same instance and makes it
        // permanent, after which a temporary grant returns false.
        assertTrue(AbilityAPI.getAbilitiesFrom(p).learnAbility(SPARE));
        assertSame(temp, instance(p, SPARE));
        assertTrue(TemporaryAbilities.hasPermanently(p, SPARE));
        assertFalse(TemporaryAbilities.grant(p, SPARE, 100, null));
        assertTrue(TemporaryAbilities.hasPermanently(p, SPARE));
    }

    @Test
    void timerRunsOutAndRevokeConditionIsCheckedEachSecond() {
        ServerPlayer p = TestWorld.player(0);
        Abilities abilities = AbilityAPI.getAbilitiesFrom(p);
        // A 5-tick grant: after 4 ticks it is still temporary, the fifth removes the ability and
        // clears its keybind slot.
        TemporaryAbilities.grant(p, PROBE, 5, null);
        assertEquals(PROBE_ID, KeybindAPI.getDataFrom(p).getSlotAbility(0));
        HOST.tick(4);
        assertTrue(TemporaryAbilities.isTemporary(p, PROBE));
        HOST.tick(1);
        assertTrue(abilities.getAbility(PROBE).isEmpty());
        assertNull(KeybindAPI.getDataFrom(p).getSlotAbility(0));

        TemporaryAbilities.grant(p, SPARE, TemporaryAbilities.NO_TIMER, REVOKE_SOURCE);
        while (p.tickCount % 20 != 0) HOST.tick(1);
        p.getPersistentData().putBoolean("test:revoke", true);
        HOST.tick(19);
        assertTrue(TemporaryAbilities.isTemporary(p, SPARE));
        HOST.tick(1);
        assertTrue(abilities.getAbility(SPARE).isEmpty());
    }

    @Test
    void heldAbilityKeepsItsModifierUntilReleasedAndWaitsForItsCooldown() {
        // A player the client shows, since activation and release arrive as client packets.
        ServerPlayer p = TestWorld.localPlayer(0);
        SupernaturalAbility focus = ExampleAddon.FOCUS.get();
        Abilities abilities = AbilityAPI.getAbilitiesFrom(p);
        abilities.learnAbility(focus);
        // A 2-tick cooldown at index 0 makes the first activation refused; after two ticks it has
        // run out.
        instance(p, focus).setCooldown(0, 2);
        AbilityAPI.abilityActivationPacket(ExampleAddon.FOCUS.getId(), 0, 0);
        assertTrue(abilities.getHeldAbilities().isEmpty());
        HOST.tick(2);
        assertFalse(instance(p, focus).isOnCooldown(0));

        AbilityAPI.abilityActivationPacket(ExampleAddon.FOCUS.getId(), 0, 0);
        // After three ticks of holding, the test expects the example FOCUS ability to have raised
        // spiritual pressure to 5.0.
        HOST.tick(3);
        assertEquals(5.0, p.getAttribute(SupernaturalAttributes.SPIRITUAL_PRESSURE).getValue());
        assertEquals(1, abilities.getHeldAbilities().size());
        // Release drops the modifier at once, with no tick in between.
        AbilityAPI.abilityReleasePacket(ExampleAddon.FOCUS.getId(), 0, 0);
        assertEquals(0.0, p.getAttribute(SupernaturalAttributes.SPIRITUAL_PRESSURE).getValue());
        assertTrue(abilities.getHeldAbilities().isEmpty());
    }

    @Test
    void heldAbilityStopsWhenItsOnHeldReturnsFalse() {
        ServerPlayer p = TestWorld.localPlayer(0);
        Abilities abilities = AbilityAPI.getAbilitiesFrom(p);
        abilities.learnAbility(STOPPING);
        AbilityAPI.abilityActivationPacket(STOPPING.getRegistryName(), 0, 0);
        HOST.tick(2);
        assertEquals(2.0, p.getAttribute(SupernaturalAttributes.SPIRITUAL_PRESSURE).getValue());
        HOST.tick(1);
        assertTrue(abilities.getHeldAbilities().isEmpty());
        assertEquals(0.0, p.getAttribute(SupernaturalAttributes.SPIRITUAL_PRESSURE).getValue());
        assertEquals(1, p.getPersistentData().getInt("release"));
    }

    @Test
    void forgettingEndsAHeldUseAndSwitchesAToggleOff() {
        ServerPlayer p = TestWorld.localPlayer(0);
        Abilities abilities = AbilityAPI.getAbilitiesFrom(p);
        abilities.learnAbility(PROBE);
        // Probe is toggled on and STOPPING is left held, so forgetting must switch the first off
        // through onToggleOff and end the second's hold along with its 2.0 modifier.
        instance(p, PROBE).setToggled(true);
        abilities.learnAbility(STOPPING);
        AbilityAPI.abilityActivationPacket(STOPPING.getRegistryName(), 0, 0);
        assertTrue(abilities.forgetAbility(PROBE));
        assertTrue(abilities.forgetAbility(STOPPING));
        assertEquals(1, p.getPersistentData().getInt("off"));
        assertTrue(abilities.getHeldAbilities().isEmpty());
        assertEquals(0.0, p.getAttribute(SupernaturalAttributes.SPIRITUAL_PRESSURE).getValue());
    }

    @Test
    void toggleFlipsAndOnlyStartingNeedsToAfford() {
        ServerPlayer p = TestWorld.localPlayer(0);
        AbilityAPI.getAbilitiesFrom(p).learnAbility(PROBE);
        CompoundTag data = p.getPersistentData();
        // A toggle packet on a switched-off, affordable ability switches it on and runs onToggleOn
        // once.
        AbilityAPI.abilityTogglePacket(PROBE_ID);
        assertTrue(instance(p, PROBE).isToggled());
        assertEquals(1, data.getInt("on"));

        data.putBoolean("test:broke", true);
        // With test:broke set, activation is refused with a chat message and nothing becomes held.
        AbilityAPI.abilityActivationPacket(PROBE_ID, 0, 0);
        assertEquals("You cannot afford test.ability.ability_probe.", TestWorld.lastChat(p));
        assertTrue(AbilityAPI.getAbilitiesFrom(p).getHeldAbilities().isEmpty());
        // Switching off needs no affordability check: the toggle flips and onToggleOff runs.
        AbilityAPI.abilityTogglePacket(PROBE_ID);
        assertFalse(instance(p, PROBE).isToggled());
        assertEquals(1, data.getInt("off"));
        // Switching on again is refused while broke, so the on counter stays at 1.
        AbilityAPI.abilityTogglePacket(PROBE_ID);
        assertFalse(instance(p, PROBE).isToggled());
        assertEquals(1, data.getInt("on"));
    }

    @Test
    void preTickFalseSkipsTheTickOfAToggledAbility() {
        ServerPlayer p = TestWorld.player(0);
        AbilityAPI.getAbilitiesFrom(p).learnAbility(PROBE);
        instance(p, PROBE).setToggled(true);
        // Two ticks with the ability toggled on run onTick twice.
        HOST.tick(2);
        assertEquals(2, p.getPersistentData().getInt("tick"));
        // A pre-tick veto for this player skips onTick, so two more ticks leave the count at 2.
        AbilityEvents.Tick skip = (i, e) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        AbilityEvents.ABILITY_PRE_TICK.register(skip);
        try {
            HOST.tick(2);
            assertEquals(2, p.getPersistentData().getInt("tick"));
        } finally {
            AbilityEvents.ABILITY_PRE_TICK.unregister(skip);
        }
    }
}
