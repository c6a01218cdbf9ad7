/*
 * Exercises the race system from start to finish: setting a race by command or API, the abilities
 * and max energy a race brings, the held race power and its cooldown, and keeping the race across
 * entity reload and player respawn. The vampire race comes from the example addon and grants the
 * FOCUS ability. The plain race registered here is a bare SupernaturalRace, used as the race to
 * switch to. The helpers read the current race instance, throwing when none is set, and the value
 * of the max-energy attribute.
 */
package io.github.gartetec.supernaturalcore.race;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static org.junit.jupiter.api.Assertions.*;

import example.ExampleAddon;
import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.race.api.Races;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRace;
import io.github.gartetec.supernaturalcore.race.api.SupernaturalRaceInstance;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class RaceTest {
    static final ResourceLocation PLAIN_ID = ResourceLocation.fromNamespaceAndPath("test", "race_plain");
    static final ResourceLocation VAMPIRE_ID = ResourceLocation.fromNamespaceAndPath("examplemod", "vampire");

    static {
        // The plain race overrides nothing, so switching to it strips what the vampire granted and
        // leaves max energy at 100.
        RaceAPI.getRaceRegistry().register(PLAIN_ID, SupernaturalRace::new);
    }

    private static SupernaturalRaceInstance race(LivingEntity entity) {
        // Throws when the entity has no race, so an assertion against a missing race fails at once
        // instead of working on null.
        return RaceAPI.getRaceFrom(entity).getRace().orElseThrow();
    }

    private static double maxEnergy(LivingEntity entity) {
        return entity.getAttribute(SupernaturalAttributes.MAX_ENERGY).getValue();
    }

    @Test
    void setraceGivesTheVampireItsAbilityModifierAndHealingUntilTheRaceChanges() {
        ServerPlayer p = TestWorld.player(2);
        SupernaturalAbility focus = ExampleAddon.FOCUS.get();
        // The command returns 1 on success. The vampire then owns FOCUS permanently, lists it as
        // its only intrinsic ability, and raises max energy to 150.
        assertEquals(1, HOST.command(p, "/supernaturalcore setrace examplemod:vampire"));
        assertEquals(VAMPIRE_ID, race(p).getRaceId());
        assertTrue(AbilityAPI.getAbilitiesFrom(p).hasPermanently(focus));
        assertEquals(List.of(focus), race(p).getObtainedIntrinsicAbilities());
        assertEquals(150.0, maxEnergy(p));
        // Health rising from 10 to 11 over 20 ticks shows the vampire's healing while it holds the
        // race.
        p.setHealth(10.0F);
        HOST.tick(20);
        assertEquals(11.0F, p.getHealth());

        // Changing race removes the intrinsic FOCUS and drops max energy back to 100, so race
        // effects end with the race.
        assertEquals(1, HOST.command(p, "/supernaturalcore setrace test:race_plain"));
        assertEquals(PLAIN_ID, race(p).getRaceId());
        assertTrue(AbilityAPI.getAbilitiesFrom(p).getAbility(focus).isEmpty());
        assertEquals(100.0, maxEnergy(p));
    }

    @Test
    void anAbilityKnownBeforeTheRaceIsNotTakenByARaceChange() {
        ServerPlayer p = TestWorld.player(0);
        SupernaturalAbility focus = ExampleAddon.FOCUS.get();
        // FOCUS is learned before any race, so the vampire does not record it as obtained
        // intrinsically. The later change to the plain race therefore leaves it in place.
        AbilityAPI.getAbilitiesFrom(p).learnAbility(focus);
        RaceAPI.getRaceFrom(p).setRace(VAMPIRE_ID, false);
        assertTrue(race(p).getObtainedIntrinsicAbilities().isEmpty());
        RaceAPI.getRaceFrom(p).setRace(PLAIN_ID, false);
        assertTrue(AbilityAPI.getAbilitiesFrom(p).hasPermanently(focus));
    }

    @Test
    void racePowerIsHeldThroughThePayloadAndCoolsDownBySeconds() {
        ServerPlayer p = TestWorld.localPlayer(0);
        Races races = RaceAPI.getRaceFrom(p);
        races.setRace(VAMPIRE_ID, false);
        // The activation and release helpers drive the held power from the player's side. After
        // three ticks the held ability's duration reads 3.
        RaceAPI.raceAbilityActivationPacket();
        HOST.tick(3);
        assertEquals(3, races.getHeldAbility().getDuration());
        RaceAPI.raceAbilityReleasePacket();
        assertFalse(races.hasHeldAbility());
        // Releasing starts a cooldown of 5 counted in seconds: 20 ticks later it reads 4, and
        // after 100 ticks in all it reaches 0. An activation during the cooldown starts no hold.
        assertEquals(5, race(p).getCooldown());
        RaceAPI.raceAbilityActivationPacket();
        assertFalse(races.hasHeldAbility());
        HOST.tick(20);
        assertEquals(4, race(p).getCooldown());
        HOST.tick(80);
        assertEquals(0, race(p).getCooldown());

        // Held past its limit, the power ends by itself on the 60th tick. That ending leaves a
        // cooldown of 0, unlike the manual release above.
        RaceAPI.raceAbilityActivationPacket();
        HOST.tick(59);
        assertTrue(races.hasHeldAbility());
        HOST.tick(1);
        assertFalse(races.hasHeldAbility());
        assertEquals(0, race(p).getCooldown());
    }

    @Test
    void raceSurvivesReloadAndDeathRespawn() {
        Mob zombie = TestWorld.mob(EntityType.ZOMBIE);
        RaceAPI.getRaceFrom(zombie).setRace(VAMPIRE_ID, false);
        // The reloaded mob must keep its race id, its intrinsic ability list and the 150 max
        // energy.
        Mob loaded = HOST.reload(zombie);
        assertEquals(VAMPIRE_ID, race(loaded).getRaceId());
        assertEquals(List.of(ExampleAddon.FOCUS.get()), race(loaded).getObtainedIntrinsicAbilities());
        assertEquals(150.0, maxEnergy(loaded));

        ServerPlayer p = TestWorld.player(0);
        RaceAPI.getRaceFrom(p).setRace(VAMPIRE_ID, false);
        // 1000 damage kills the player, and the respawn yields a new player object. That object
        // must still be a vampire with 150 max energy.
        p.hurt(DamageSource.generic(), 1000.0F);
        assertFalse(p.isAlive());
        ServerPlayer fresh = HOST.respawn(p);
        assertEquals(VAMPIRE_ID, race(fresh).getRaceId());
        assertEquals(150.0, maxEnergy(fresh));
        // The test expects full health one tick after health is set to 5, while 3 damage taken
        // after that is still missing one tick later.
        fresh.setHealth(5.0F);
        HOST.tick(1);
        assertEquals(fresh.getMaxHealth(), fresh.getHealth());
        fresh.hurt(DamageSource.generic(), 3.0F);
        HOST.tick(1);
        assertEquals(fresh.getMaxHealth() - 3.0F, fresh.getHealth());
    }
}
