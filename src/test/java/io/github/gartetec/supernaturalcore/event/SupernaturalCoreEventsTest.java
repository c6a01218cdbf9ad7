/*
 * Checks that the hooks of a race, an ability and an artifact can cancel or change incoming
 * damage, cancel outgoing damage, refuse a death, refuse a potion effect and react to respawn. The
 * three hook classes are registered in static initialisation, and hooked() gives a player all
 * three. Each test then steers the hooks only by putting or removing keys in that player's
 * persistent data. Extra listeners on ABILITY_BEING_DAMAGED are global, so each one is
 * unregistered in a finally block before later hurts run.
 */
package io.github.gartetec.supernaturalcore.event;

import static org.junit.jupiter.api.Assertions.*;

import example.ExampleAddon;
import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.AbilityEvents;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.ability.api.TemporaryAbilities;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactAPI;
import io.github.gartetec.supernaturalcore.artifact.api.ArtifactInstance;
import io.github.gartetec.supernaturalcore.artifact.api.SupernaturalArtifact;
import io.github.gartetec.supernaturalcore.network.Changeable;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRace;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** The hooks of the test race, ability and artifact answer from flags in the entity's persistent data. */
class SupernaturalCoreEventsTest {
    /**
     * A missing key reads as false, so each hook passes unless its flag was put.
     */
    private static boolean flag(LivingEntity entity, String key) {
        return entity.getPersistentData().getBoolean(key);
    }

    static final class HookRace extends SupernaturalRace {
        @Override
        public boolean onHurt(SupernaturalRaceInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
            CompoundTag data = entity.getPersistentData();
            // A stored float replaces the damage amount before the later hooks see it.
            if (data.contains("test:raceAmount")) amount.set(data.getFloat("test:raceAmount"));
            // Returning false cancels the damage, which makes hurt return false.
            return !flag(entity, "test:raceCancels");
        }

        @Override
        public boolean onDeath(SupernaturalRaceInstance instance, LivingEntity entity, DamageSource source) {
            // Returning false refuses the death.
            return !flag(entity, "test:raceSaves");
        }
    }

    static final class HookAbility extends SupernaturalAbility {
        @Override
        public boolean onBeingDamaged(SupernaturalAbilityInstance instance, LivingEntity user, DamageSource source, float amount) {
            // Records the amount this hook received, so a test can see the value after the race
            // changed it and it was clamped.
            user.getPersistentData().putFloat("test:seen", amount);
            return !flag(user, "test:abilityBlocks");
        }

        @Override
        public boolean onDamageEntity(SupernaturalAbilityInstance instance, LivingEntity user, DamageSource source, float amount) {
            return !flag(user, "test:pacifist");
        }

        @Override
        public boolean onDeath(SupernaturalAbilityInstance instance, LivingEntity user, DamageSource death) {
            return !flag(user, "test:abilitySaves");
        }

        @Override
        public boolean onEffectAdded(SupernaturalAbilityInstance instance, LivingEntity user, Entity source, MobEffectInstance effect) {
            return !flag(user, "test:immune");
        }

        @Override
        public void onRespawn(SupernaturalAbilityInstance instance, ServerPlayer user, boolean conqueredEnd) {
            // Stores the end flag as text so the test can read it from the respawned player's
            // data.
            user.getPersistentData().putString("test:abilityRespawn", String.valueOf(conqueredEnd));
        }
    }

    static final class HookArtifact extends SupernaturalArtifact {
        @Override
        public boolean onHurt(ArtifactInstance artifact, LivingEntity entity, DamageSource source, float amount) {
            return !flag(entity, "test:artifactBlocks");
        }

        @Override
        public boolean onDeath(ArtifactInstance artifact, LivingEntity entity, DamageSource source) {
            return !flag(entity, "test:artifactSaves");
        }

        @Override
        public void onRespawn(ArtifactInstance artifact, ServerPlayer entity, boolean conqueredEnd) {
            // Written like the ability's marker but under its own key, so the test can tell which
            // of the two hooks ran.
            entity.getPersistentData().putString("test:artifactRespawn", String.valueOf(conqueredEnd));
        }
    }

    static final ResourceLocation RACE_ID = ResourceLocation.fromNamespaceAndPath("test", "event_race");
    /**
     * Registered during static initialisation and resolved at once with get(), so the hook classes
     * are usable as soon as the test class loads.
     */
    static final SupernaturalAbility ABILITY = AbilityAPI.getAbilityRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("test", "event_ability"), HookAbility::new).get();
    static final SupernaturalArtifact ARTIFACT = ArtifactAPI.getArtifactRegistry()
            .register(ResourceLocation.fromNamespaceAndPath("test", "event_artifact"), HookArtifact::new).get();

    static {
        // Only RACE_ID is kept; the race is looked up by that id when set.
        RaceAPI.getRaceRegistry().register(RACE_ID, HookRace::new);
    }

    /** A player with the hook race, the hook ability learned and the hook artifact worn. */
    private static ServerPlayer hooked() {
        ServerPlayer p = TestWorld.player(0);
        RaceAPI.getRaceFrom(p).setRace(RACE_ID, false);
        AbilityAPI.getAbilitiesFrom(p).learnAbility(ABILITY);
        ArtifactAPI.getArtifactsFrom(p).equip(ARTIFACT);
        return p;
    }

    @Test
    void raceOnHurtCancelsOrChangesTheDamageClampedAtZero() {
        ServerPlayer p = hooked();
        CompoundTag data = p.getPersistentData();
        data.putBoolean("test:raceCancels", true);
        // A cancelling race makes hurt return false.
        assertFalse(p.hurt(DamageSource.generic(), 5.0F));
        data.remove("test:raceCancels");
        // The race turns 10 damage into 3, so health drops by exactly 3.
        data.putFloat("test:raceAmount", 3.0F);
        p.hurt(DamageSource.generic(), 10.0F);
        assertEquals(p.getMaxHealth() - 3.0F, p.getHealth());
        // A negative amount of -4 is clamped to 0 before the ability sees it: the recorded amount
        // is 0 and health is unchanged.
        data.putFloat("test:raceAmount", -4.0F);
        p.hurt(DamageSource.generic(), 10.0F);
        assertEquals(0.0F, data.getFloat("test:seen"));
        assertEquals(p.getMaxHealth() - 3.0F, p.getHealth());
    }

    @Test
    void abilityArtifactAndAttackerHooksCancelOrChangeTheDamage() {
        ServerPlayer p = hooked();
        // Halves the amount for this player only and passes, so the other hooks still run; 8
        // damage becomes 4.
        AbilityEvents.BeingDamaged halve = (i, e, s, amount) -> {
            if (e == p) amount.set(amount.get() / 2);
            return EventResult.pass();
        };
        AbilityEvents.ABILITY_BEING_DAMAGED.register(halve);
        // The finally block unregisters the listener even if hurt throws, so it cannot halve
        // damage in later tests.
        try {
            p.hurt(DamageSource.generic(), 8.0F);
        } finally {
            AbilityEvents.ABILITY_BEING_DAMAGED.unregister(halve);
        }
        assertEquals(p.getMaxHealth() - 4.0F, p.getHealth());
        // interruptFalse stops the event with a cancel, so this hurt returns false.
        AbilityEvents.BeingDamaged refuse = (i, e, s, amount) -> e == p ? EventResult.interruptFalse() : EventResult.pass();
        AbilityEvents.ABILITY_BEING_DAMAGED.register(refuse);
        try {
            assertFalse(p.hurt(DamageSource.generic(), 4.0F));
        } finally {
            AbilityEvents.ABILITY_BEING_DAMAGED.unregister(refuse);
        }
        // Each flag alone must cancel the damage; it is removed again so the next round tests only
        // its own hook.
        for (String flag : List.of("test:abilityBlocks", "test:artifactBlocks")) {
            p.getPersistentData().putBoolean(flag, true);
            assertFalse(p.hurt(DamageSource.generic(), 4.0F), flag);
            p.getPersistentData().remove(flag);
        }

        ServerPlayer attacker = hooked();
        // The pacifist flag on the attacker cancels the damage it deals to the zombie, while a
        // hooked attacker without the flag hits.
        attacker.getPersistentData().putBoolean("test:pacifist", true);
        Mob zombie = TestWorld.mob(EntityType.ZOMBIE);
        assertFalse(zombie.hurt(DamageSource.mobAttack(attacker), 5.0F));
        assertTrue(zombie.hurt(DamageSource.mobAttack(hooked()), 5.0F));
    }

    @Test
    void aRefusedDeathLeavesOneHealthAndKeepsTemporaryGrants() {
        SupernaturalAbility focus = ExampleAddon.FOCUS.get();
        // Each of the three hooks alone can refuse the death: health is left at exactly 1 and the
        // temporary grant of FOCUS survives.
        for (String flag : List.of("test:raceSaves", "test:abilitySaves", "test:artifactSaves")) {
            ServerPlayer p = hooked();
            TemporaryAbilities.grant(p, focus, TemporaryAbilities.NO_TIMER, null);
            p.getPersistentData().putBoolean(flag, true);
            p.hurt(DamageSource.generic(), 100.0F);
            assertEquals(1.0F, p.getHealth(), flag);
            assertTrue(TemporaryAbilities.isTemporary(p, focus), flag);
        }
        // Without a saving flag the player dies and the temporary ability is removed.
        ServerPlayer p = hooked();
        TemporaryAbilities.grant(p, focus, TemporaryAbilities.NO_TIMER, null);
        p.hurt(DamageSource.generic(), 100.0F);
        assertFalse(p.isAlive());
        assertTrue(AbilityAPI.getAbilitiesFrom(p).getAbility(focus).isEmpty());
    }

    @Test
    void anAbilityCanRefuseAnEffect() {
        ServerPlayer p = hooked();
        // Without the immune flag an effect is added normally.
        assertTrue(p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100), null));
        p.getPersistentData().putBoolean("test:immune", true);
        // With the flag set, addEffect returns false and the effect is not applied.
        assertFalse(p.addEffect(new MobEffectInstance(MobEffects.POISON, 100), null));
        assertFalse(p.hasEffect(MobEffects.POISON));
    }

    @Test
    void respawnCallsAbilityAndArtifactHooksWithTheEndFlag() {
        ServerPlayer p = hooked();
        p.hurt(DamageSource.generic(), 100.0F);
        // A respawn through the host calls both hooks with conqueredEnd false.
        ServerPlayer fresh = TestWorld.HOST.respawn(p);
        CompoundTag data = fresh.getPersistentData();
        assertEquals("false", data.getString("test:abilityRespawn"));
        assertEquals("false", data.getString("test:artifactRespawn"));
        // Posting the event by hand with true shows the flag reaches both hooks unchanged.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, true));
        assertEquals("true", data.getString("test:abilityRespawn"));
        assertEquals("true", data.getString("test:artifactRespawn"));
    }
}
