/*
 * Tests the per-tick upkeep of the energy, grace and soul pools, and the slower upkeep of a mob
 * that has a race. Each test sets base attribute values or pool values on an entity, advances the
 * test host a number of ticks, then reads the pool through its API. Expected values follow from
 * the attribute values, read as amounts per second spread over 20 ticks.
 */
package io.github.gartetec.supernaturalcore.energy;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.grace.GraceAPI;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.soul.SoulAPI;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.junit.jupiter.api.Test;

class PoolsTest {
    private static void base(LivingEntity e, Holder<Attribute> attribute, double value) {
        // Only the base value changes, so modifiers on the attribute still apply on top.
        e.getAttribute(attribute).setBaseValue(value);
    }

    @Test
    void playerEnergyRegeneratesPerTickAndIsClampedToMax() {
        ServerPlayer p = TestWorld.player(0);
        EnergyAPI.getEnergyFrom(p).setEnergy(10);
        HOST.tick(1);
        // Each tick adds 0.05: 10.05 after one tick, and 11 after twenty ticks.
        assertEquals(10.05, EnergyAPI.getEnergy(p), 1e-9);
        HOST.tick(19);
        assertEquals(11, EnergyAPI.getEnergy(p), 1e-9);
        EnergyAPI.getEnergyFrom(p).setEnergy(500);
        HOST.tick(1);
        // A value set above the maximum of 100 is cut back to it on the next tick.
        assertEquals(100, EnergyAPI.getEnergy(p));
    }

    @Test
    void graceRegeneratesToMaxMinusDamageIsRepairedAndFreezesWhenDisabled() {
        ServerPlayer p = TestWorld.player(0);
        base(p, MAX_GRACE, 20);
        base(p, GRACE_REGENERATION, 20);
        // With 5 damaged grace, regeneration fills grace only up to max 20 less 5, which gives 15.
        GraceAPI.addDamagedGrace(p, 5);
        HOST.tick(20);
        assertEquals(15, GraceAPI.getGrace(p), 1e-9);

        // Reparation removes all 5 damaged grace within 10 ticks, after which grace refills to the
        // full 20.
        base(p, GRACE_REPARATION, 20);
        HOST.tick(10);
        assertEquals(0, GraceAPI.getDamagedGrace(p), 1e-9);
        assertEquals(20, GraceAPI.getGrace(p), 1e-9);

        // While disabled is 1, nothing ticks: grace stays at 50, above its max, and the new 5
        // damage is not repaired.
        base(p, GRACE_DISABLED, 1);
        GraceAPI.addDamagedGrace(p, 5);
        GraceAPI.getGraceFrom(p).setGrace(50);
        HOST.tick(3);
        assertEquals(50, GraceAPI.getGrace(p));
        assertEquals(5, GraceAPI.getDamagedGrace(p), 1e-9);

        // Back at 0, one tick clamps the over-full 50 to 16, which is max 20 less the damaged
        // grace left after that tick's repair.
        base(p, GRACE_DISABLED, 0);
        HOST.tick(1);
        assertEquals(16, GraceAPI.getGrace(p), 1e-9);
    }

    @Test
    void soulIsCappedAtMaxMinusDamagedAndRegenerates() {
        ServerPlayer p = TestWorld.player(0);
        // Damaged soul 30 lowers the cap, so one tick cuts 90 to 70.
        base(p, DAMAGED_SOUL, 30);
        SoulAPI.getSoulFrom(p).setSoul(90);
        HOST.tick(1);
        assertEquals(70, SoulAPI.getSoul(p));
        // Regeneration 20 raises 60 to 65 over five ticks, one per tick.
        base(p, SOUL_REGENERATION, 20);
        SoulAPI.getSoulFrom(p).setSoul(60);
        HOST.tick(5);
        assertEquals(65, SoulAPI.getSoul(p), 1e-9);
    }

    @Test
    void mobWithRaceFillsEnergyOnceThenRegeneratesEachSecond() {
        Mob raced = TestWorld.mob(EntityType.ZOMBIE);
        Mob plain = TestWorld.mob(EntityType.ZOMBIE);
        RaceAPI.getRaceFrom(raced).setRace(ResourceLocation.fromNamespaceAndPath("examplemod", "vampire"), false);
        // Advances to the next tick count that is a multiple of 20, when mob upkeep runs: the
        // raced mob's energy is filled to 150, while the mob without a race stays at 0.
        HOST.tick(20 - raced.tickCount % 20);
        assertEquals(150, EnergyAPI.getEnergy(raced));
        assertEquals(0, EnergyAPI.getEnergy(plain));
        EnergyAPI.getEnergyFrom(raced).setEnergy(100);
        // Nineteen ticks change nothing and the twentieth adds 1, so mob regeneration happens once
        // a second, not each tick.
        HOST.tick(19);
        assertEquals(100, EnergyAPI.getEnergy(raced));
        HOST.tick(1);
        assertEquals(101, EnergyAPI.getEnergy(raced));
        raced.discard();
        plain.discard();
    }
}
