/*
 * Drives SpellAPI.cast through each of its checks and outcomes: knowing the spell, cooldown,
 * saving, target lookup for every targeting mode, level modifiers, vetoes and pre-cast
 * cancellation, and how far an incantation carries. Each TestSpell records the context of every
 * cast. Tests compare the size of its casts list before and after to see whether a cast really
 * ran, and read last() for the caster, target and levels it got. The static block builds one aimed
 * spell per targeting mode and registers two global level modifiers that act only on LEVELED. A
 * caster from player(2) may cast a spell it does not know; one from player(0) may not.
 */
package io.github.gartetec.supernaturalcore.spell;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static io.github.gartetec.supernaturalcore.TestWorld.chat;
import static io.github.gartetec.supernaturalcore.TestWorld.lastChat;
import static io.github.gartetec.supernaturalcore.TestWorld.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.event.EventResult;
import io.github.gartetec.supernaturalcore.spell.cost.EnergyCost;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

class SpellCastTest {
    /**
     * 40 ticks of cooldown, which the refusal message shows as 2.0 seconds.
     */
    static final TestSpell PLAIN = TestSpell.register("cast_plain", TestSpell.props(SpellCategory.UTILITY).cooldown(40));
    /**
     * Base level 3 plus the HOLY tag lets both modifiers below act on it. Each cast costs 10
     * energy.
     */
    static final TestSpell LEVELED = TestSpell.register("cast_leveled", TestSpell.props(SpellCategory.UTILITY)
            .level(3).tags(SpellTags.HOLY).cooldown(0).costs(new EnergyCost(10)));
    static final TestSpell CHANTED = TestSpell.register("cast_chanted", TestSpell.props(SpellCategory.UTILITY).incantation());
    static final Map<SpellTargeting, TestSpell> AIMED = new EnumMap<>(SpellTargeting.class);

    static {
        for (SpellTargeting mode : SpellTargeting.values()) {
            // Zero cooldown lets the same aimed spell be cast again and again within one test, and
            // range 8 bounds the look-based modes.
            AIMED.put(mode, TestSpell.register("cast_aim_" + mode.name().toLowerCase(), TestSpell.props(SpellCategory.UTILITY)
                    .targeting(mode).alignment(SpellAlignment.POSITIVE).cooldown(0).range(8)));
        }
        // Both modifiers return null for every other spell, so they leave the rest of the suite
        // alone. For LEVELED the HOLY-tagged +2 and the plain -1 give level 3 + 2 - 1 = 4.
        SpellAPI.registerLevelModifier((spell, ctx) -> spell == LEVELED
                ? SpellLevelModifier.Delta.of(2, SpellTags.HOLY, "test holy") : null);
        SpellAPI.registerLevelModifier((spell, ctx) -> spell == LEVELED ? SpellLevelModifier.Delta.of(-1, "test plain") : null);
    }

    /**
     * Casts with no explicit target or position, so the targeting mode must find one. It checks
     * that the casts list grew by exactly one on success and not at all otherwise. It returns the
     * recorded context, or null for any other result.
     */
    private static SpellCastContext castAimed(ServerPlayer caster, SpellTargeting mode, String... args) {
        TestSpell spell = AIMED.get(mode);
        int before = spell.casts.size();
        SpellResult result = SpellAPI.cast(caster, spell, null, null, List.of(args));
        assertEquals(before + (result == SpellResult.SUCCESS ? 1 : 0), spell.casts.size());
        return result == SpellResult.SUCCESS ? spell.last() : null;
    }

    @Test
    void anUnknownSpellIsRefusedExceptForOperators() {
        ServerPlayer novice = player(0);
        assertEquals(SpellResult.FAILED, SpellAPI.cast(novice, PLAIN));
        // The refusal reaches the player's chat and names the spell by its key.
        assertEquals("You don't know the spell " + PLAIN.key() + ".", lastChat(novice));

        ServerPlayer op = player(2);
        assertEquals(SpellResult.SUCCESS, SpellAPI.cast(op, PLAIN));
        assertSame(op, PLAIN.last().caster());
    }

    @Test
    void successStartsTheCooldownWhichRefusesRecastsUntilTicked() {
        ServerPlayer caster = player(0);
        SpellAPI.learn(caster, PLAIN);
        assertEquals(SpellResult.SUCCESS, SpellAPI.cast(caster, PLAIN));
        SpellStorage storage = SpellAPI.getSpellsFrom(caster);
        assertEquals(40, storage.getCooldown(PLAIN));

        int casts = PLAIN.casts.size();
        assertEquals(SpellResult.FAILED, SpellAPI.cast(caster, PLAIN));
        assertEquals(casts, PLAIN.casts.size());
        // Remaining ticks are shown as seconds, so 40 ticks reads 2.0s. String.format builds the
        // expected text so its decimal separator follows the default locale.
        assertEquals(PLAIN.key() + " is on cooldown for " + String.format("%.1f", 2.0) + "s.", lastChat(caster));

        // After 39 ticks one tick remains; the 40th tick clears it and the cast succeeds again.
        HOST.tick(39);
        assertEquals(1, storage.getCooldown(PLAIN));
        HOST.tick(1);
        assertEquals(SpellResult.SUCCESS, SpellAPI.cast(caster, PLAIN));
    }

    @Test
    void knownSpellsAndCooldownsSurviveSaveAndLoad() {
        Mob mob = TestWorld.mob(EntityType.ZOMBIE);
        SpellAPI.learn(mob, PLAIN);
        SpellAPI.getSpellsFrom(mob).setCooldown(PLAIN, 30);
        // The reloaded mob must keep both its list of known spells and the remaining 30-tick
        // cooldown.
        Mob loaded = HOST.reload(mob);
        assertEquals(List.of(PLAIN.getRegistryName()), List.copyOf(SpellAPI.getSpellsFrom(loaded).getKnownSpells()));
        assertEquals(30, SpellAPI.getSpellsFrom(loaded).getCooldown(PLAIN));
        loaded.discard();
    }

    @Test
    void eachTargetingModeResolvesItsTarget() {
        ServerPlayer caster = player(2), named = player(0);
        caster.setPos(300.2, 64, 77.7);
        // PLAIN sets no targeting mode and records no target, while SELF targets the caster.
        assertEquals(SpellResult.SUCCESS, SpellAPI.cast(caster, PLAIN));
        assertNull(PLAIN.last().target());
        assertSame(caster, castAimed(caster, SpellTargeting.SELF).target());

        // With nothing in view LOOK_ENTITY fails with a no-target message, while
        // LOOK_ENTITY_OR_SELF falls back to the caster.
        assertNull(castAimed(caster, SpellTargeting.LOOK_ENTITY));
        assertEquals(AIMED.get(SpellTargeting.LOOK_ENTITY).key() + " has no target.", lastChat(caster));
        assertSame(caster, castAimed(caster, SpellTargeting.LOOK_ENTITY_OR_SELF).target());
        // The zombie is 4.3 blocks along +z from the caster, inside range 8. It is also in front
        // of the default facing, since in Minecraft a yaw of 0 faces +z.
        Mob zombie = HOST.spawn(EntityType.ZOMBIE, 300.2, 64, 82);
        try {
            assertSame(zombie, castAimed(caster, SpellTargeting.LOOK_ENTITY).target());
            assertSame(zombie, castAimed(caster, SpellTargeting.LOOK_ENTITY_OR_SELF).target());
        } finally {
            zombie.discard();
        }

        // NAMED_PLAYER takes the player name from the first argument; with no argument the cast
        // does not succeed.
        assertSame(named, castAimed(caster, SpellTargeting.NAMED_PLAYER, named.getGameProfileName()).target());
        assertNull(castAimed(caster, SpellTargeting.NAMED_PLAYER));

        // A pitch of 90 looks straight down. The expected position lies on the block centers for x
        // and z: 300.2 becomes 300.5 and 77.7 becomes 77.5.
        caster.setXRot(90);
        Vec3 pos = castAimed(caster, SpellTargeting.LOOK_POSITION).targetPos();
        assertEquals(List.of(300.5, 64.5, 77.5), List.of(pos.x, pos.y, pos.z));
    }

    @Test
    void levelModifiersApplyAndVetoOrPreCastCancelChargeNothing() {
        ServerPlayer caster = player(2);
        EnergyAPI.getEnergyFrom(caster).setEnergy(50);
        assertEquals(SpellResult.SUCCESS, SpellAPI.cast(caster, LEVELED));
        SpellCastContext ctx = LEVELED.last();
        assertEquals(3, ctx.baseLevel());
        // The level is 3 + 2 - 1 = 4, and only the HOLY-tagged modifier counts toward
        // bonusFromTag(HOLY). Energy drops from 50 to 40 by the 10-point cost.
        assertEquals(4, ctx.spellLevel());
        assertEquals(2, ctx.bonusFromTag(SpellTags.HOLY));
        assertEquals(40, EnergyAPI.getEnergy(caster));

        int casts = LEVELED.casts.size();
        // The veto and the pre-cast cancel below both fail before any cast runs or energy is
        // charged. The final checks on the casts count and the 40 energy confirm this.
        assertEquals(SpellResult.FAILED, SpellAPI.cast(caster, LEVELED, null, null, List.of("veto")));
        assertEquals("vetoed", lastChat(caster));

        SpellEvents.PreCast cancel = c -> c.spell() == LEVELED ? EventResult.interruptFalse() : EventResult.pass();
        SpellEvents.PRE_CAST.register(cancel);
        try {
            // A pre-cast cancel fails silently: it adds no chat line.
            int lines = chat(caster).size();
            assertEquals(SpellResult.FAILED, SpellAPI.cast(caster, LEVELED));
            assertEquals(lines, chat(caster).size());
        } finally {
            // Unregistering in finally stops the global listener from cancelling LEVELED in later
            // tests, even when an assertion fails.
            SpellEvents.PRE_CAST.unregister(cancel);
        }
        assertEquals(casts, LEVELED.casts.size());
        assertEquals(40, EnergyAPI.getEnergy(caster));
    }

    @Test
    void anIncantationIsHeardWithin64Blocks() {
        ServerPlayer caster = player(2), near = player(0), far = player(0);
        // near is 60 blocks away and hears the incantation; far is 70 away and does not, so the
        // limit lies between them.
        caster.setPos(-400, 64, 0);
        near.setPos(-400, 64, 60);
        far.setPos(-400, 64, 70);
        assertEquals(SpellResult.SUCCESS, SpellAPI.cast(caster, CHANTED));
        String line = "<" + caster.getGameProfileName() + "> " + CHANTED.key() + ".incantation";
        assertEquals(line, lastChat(caster));
        assertEquals(line, lastChat(near));
        assertFalse(chat(far).contains(line));
    }
}
