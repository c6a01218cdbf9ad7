/*
 * Tests two gates a targeted cast can meet: a consent request the target must accept or deny, and
 * wards on the target that compare their level with the spell's. CONSENT charges 2 experience
 * levels and then waits for an answer. HEX is a curse at base level 4, raised to 6 by the HOLY
 * modifier registered here, and costs 10 energy. The consent id is parsed from the target's latest
 * chat line and passed to the accept and deny commands. hexThrough takes fresh players on every
 * call, so wards and the HEX cooldown from one case never reach the next.
 */
package io.github.gartetec.supernaturalcore.spell;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static io.github.gartetec.supernaturalcore.TestWorld.lastChat;
import static io.github.gartetec.supernaturalcore.TestWorld.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gartetec.supernaturalcore.energy.EnergyAPI;
import io.github.gartetec.supernaturalcore.spell.cost.EnergyCost;
import io.github.gartetec.supernaturalcore.spell.cost.XpLevelCost;
import io.github.gartetec.supernaturalcore.spell.warding.WardEntry;
import io.github.gartetec.supernaturalcore.spell.warding.WardingAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class SpellConsentWardTest {
    static final TestSpell CONSENT = TestSpell.register("consent", TestSpell.props(SpellCategory.UTILITY)
            .cooldown(60).costs(new XpLevelCost(2)));
    static final TestSpell HEX = TestSpell.register("ward_hex", TestSpell.props(SpellCategory.CURSE)
            .alignment(SpellAlignment.NEGATIVE).level(4).tags(SpellTags.HOLY).cooldown(100).costs(new EnergyCost(10)));
    /**
     * The reply whenever an accept or deny names no request waiting for that player, including one
     * already answered.
     */
    private static final String UNKNOWN = "There is no spell waiting for your answer under that id.";

    static {
        SpellAPI.registerLevelModifier((spell, ctx) -> spell == HEX
                ? SpellLevelModifier.Delta.of(2, SpellTags.HOLY, "test holy") : null);
    }

    private static String consentId(ServerPlayer target) {
        // The request message holds a six-character code of capital letters and digits followed by
        // ", 30s" in parentheses. A failed match reports the whole chat line.
        Matcher m = Pattern.compile("\\(([A-Z0-9]{6}), 30s\\)").matcher(lastChat(target));
        assertTrue(m.find(), lastChat(target));
        return m.group(1);
    }

    private static SpellResult hex(ServerPlayer caster, ServerPlayer target) {
        // Energy is set to exactly the 10-point cost before each cast, so a charged cast leaves 0.
        EnergyAPI.getEnergyFrom(caster).setEnergy(10);
        return SpellAPI.cast(caster, HEX, target);
    }

    private static SpellResult hexThrough(WardEntry ward) {
        ServerPlayer target = player(0);
        WardingAPI.addWard(target, ward);
        return hex(player(2), target);
    }

    @Test
    void anAcceptedConsentFinishesTheCastAndOnlyTheTargetMayAnswer() {
        ServerPlayer caster = player(2), target = player(0), stranger = player(0);
        caster.experienceLevel = 5;
        int casts = CONSENT.casts.size();
        // Costs are taken when the request is sent: experience drops from 5 to 3 although the
        // spell has not run yet.
        assertEquals(SpellResult.PENDING_CONSENT, SpellAPI.cast(caster, CONSENT, target));
        assertEquals(3, caster.experienceLevel);
        assertEquals(casts, CONSENT.casts.size());

        String id = consentId(target);
        // Only the named target may answer: the stranger's command returns 0. The target's
        // lowercase copy of the id still works, so id matching ignores case.
        assertEquals(0, HOST.command(stranger, "/supernaturalcore accept " + id));
        assertEquals(UNKNOWN, lastChat(stranger));
        assertEquals(1, HOST.command(target, "/supernaturalcore accept " + id.toLowerCase()));
        assertSame(target, CONSENT.last().target());
        // Accepting runs the cast without charging again and starts the 60-tick cooldown. The same
        // id is no longer recognized afterwards.
        assertEquals(3, caster.experienceLevel);
        assertEquals(60, SpellAPI.getSpellsFrom(caster).getCooldown(CONSENT));
        assertEquals(0, HOST.command(target, "/supernaturalcore accept " + id));
        assertEquals(UNKNOWN, lastChat(target));
    }

    @Test
    void aDeniedOrExpiredConsentRefundsTheCaster() {
        ServerPlayer caster = player(2), target = player(0);
        caster.experienceLevel = 5;
        SpellAPI.cast(caster, CONSENT, target);
        // Denying refunds the 2 levels and tells both sides.
        assertEquals(1, HOST.command(target, "/supernaturalcore deny " + consentId(target)));
        assertEquals(5, caster.experienceLevel);
        assertEquals(CONSENT.key() + " was denied.", lastChat(caster));
        assertEquals("You denied the spell.", lastChat(target));

        int casts = CONSENT.casts.size();
        assertEquals(SpellResult.PENDING_CONSENT, SpellAPI.cast(caster, CONSENT, target));
        // The request expires exactly at EXPIRY_TICKS: one tick earlier the cost is still held,
        // and on that tick it is refunded with the same denial message. Neither path runs the
        // spell or starts its cooldown.
        HOST.tick(ConsentManager.EXPIRY_TICKS - 1);
        assertEquals(3, caster.experienceLevel);
        HOST.tick(1);
        assertEquals(5, caster.experienceLevel);
        assertEquals(CONSENT.key() + " was denied.", lastChat(caster));
        assertEquals("A spell waiting for your consent expired.", lastChat(target));
        assertEquals(casts, CONSENT.casts.size());
        assertFalse(SpellAPI.getSpellsFrom(caster).isOnCooldown(CONSENT));
    }

    @Test
    void aWardedCastKeepsItsCostsAndGetsNoCooldown() {
        ServerPlayer caster = player(2), target = player(0);
        // The level 10 ward beats HEX at level 6, so the cast is WARDED. Energy stays spent, no
        // cooldown starts and the spell never runs.
        WardingAPI.ward(target, "test_wall", 10);
        int casts = HEX.casts.size();
        assertEquals(SpellResult.WARDED, hex(caster, target));
        assertEquals(0, EnergyAPI.getEnergy(caster));
        assertFalse(SpellAPI.getSpellsFrom(caster).isOnCooldown(HEX));
        assertEquals(casts, HEX.casts.size());
        assertEquals(HEX.key() + " was stopped by a level 10 ward (spell level 6).", lastChat(caster));
    }

    @Test
    void specialtyStrengthensAndAntiTagWeakensOnlyForTheMatchingSpell() {
        // HEX arrives at level 6. A plain level 4 ward lets it through, the same ward with a CURSE
        // specialty (HEX's category) stops it, and a HEALING specialty changes nothing.
        assertEquals(SpellResult.SUCCESS, hexThrough(WardEntry.permanent("test_w", 4, null)));
        assertEquals(SpellResult.WARDED, hexThrough(WardEntry.permanent("test_w", 4, SpellCategory.CURSE)));
        assertEquals(SpellResult.SUCCESS, hexThrough(WardEntry.permanent("test_w", 4, SpellCategory.HEALING)));
        // An anti-HOLY value of 1 lets a level 3 ward stop the HOLY hex, while a value of 0 has no
        // effect. An anti-DEMONIC value of 9 does not matter because HEX lacks that tag.
        assertEquals(SpellResult.WARDED, hexThrough(WardEntry.permanent("test_w", 3, null).against(SpellTags.HOLY, 1)));
        assertEquals(SpellResult.SUCCESS, hexThrough(WardEntry.permanent("test_w", 3, null).against(SpellTags.HOLY, 0)));
        assertEquals(SpellResult.SUCCESS, hexThrough(WardEntry.permanent("test_w", 3, null).against(SpellTags.DEMONIC, 9)));
    }

    @Test
    void aTimedWardBlocksUntilItsExpiryTickAndIsThenRemoved() {
        ServerPlayer caster = player(2), target = player(0);
        // The last argument, 40, is the ward's lifetime in ticks, and at tick 39 it still blocks.
        // A WARDED result starts no cooldown, so the same caster's cast at tick 40 can succeed
        // once the ward has lapsed.
        WardingAPI.wardAgainst(target, "test_timed", 10, null, SpellTags.DEMONIC, 1, 40);
        HOST.tick(39);
        assertEquals(SpellResult.WARDED, hex(caster, target));
        HOST.tick(1);
        assertEquals(SpellResult.SUCCESS, hex(caster, target));
        // Twenty more ticks are enough for the expired ward to be removed from the target.
        HOST.tick(20);
        assertFalse(WardingAPI.hasWard(target, "test_timed"));
    }
}
