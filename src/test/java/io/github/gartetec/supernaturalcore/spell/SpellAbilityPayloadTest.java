/*
 * Covers two ways a client reaches a spell: pressing an ability that wraps the spell, and sending
 * the cast-spell payload directly. KEYED has a 50-tick cooldown so the cooldown the ability
 * mirrors can be checked. SENT has none so the payload test can cast it twice in a row. Both tests
 * use the local player, so packets sent from the test are handled for that same player.
 */
package io.github.gartetec.supernaturalcore.spell;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static io.github.gartetec.supernaturalcore.TestWorld.localPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.network.C2SCastSpellPayload;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

class SpellAbilityPayloadTest {
    static final TestSpell KEYED = TestSpell.register("keyed", TestSpell.props(SpellCategory.UTILITY)
            .alignment(SpellAlignment.POSITIVE).cooldown(50));
    static final TestSpell SENT = TestSpell.register("sent", TestSpell.props(SpellCategory.UTILITY)
            .alignment(SpellAlignment.POSITIVE).cooldown(0));
    static final ResourceLocation KEYED_ABILITY_ID = ResourceLocation.fromNamespaceAndPath("test", "spell_keyed_ability");
    /**
     * The spell ability wraps KEYED through a supplier.
     */
    static final SupernaturalAbility KEYED_ABILITY = AbilityAPI.getAbilityRegistry()
            .register(KEYED_ABILITY_ID, () -> new SpellAbility(() -> KEYED)).get();

    @Test
    void aSpellAbilityTeachesItsSpellAndPressingItCastsAndMirrorsTheCooldown() {
        ServerPlayer player = localPlayer(0);
        Abilities abilities = AbilityAPI.getAbilitiesFrom(player);
        // Learning the ability also teaches its spell, so no separate SpellAPI.learn call is
        // needed.
        assertTrue(abilities.learnAbility(KEYED_ABILITY));
        assertTrue(SpellAPI.knows(player, KEYED));

        // The activation call casts KEYED as the player. The resulting 50-tick spell cooldown also
        // shows on the ability instance at cooldown index 0.
        AbilityAPI.abilityActivationPacket(KEYED_ABILITY_ID, 0, 0);
        assertSame(player, KEYED.last().caster());
        SupernaturalAbilityInstance instance = abilities.getAbility(KEYED_ABILITY).orElseThrow();
        assertEquals(50, SpellAPI.getSpellsFrom(player).getCooldown(KEYED));
        assertEquals(50, instance.getCooldown(0));

        // The spell's own cooldown still gates the ability. Clearing only the instance cooldown
        // leaves it unusable, and it becomes usable once the spell cooldown is cleared too.
        instance.setCooldown(0, 0);
        assertFalse(instance.canActivateAbility(player));
        SpellAPI.getSpellsFrom(player).setCooldown(KEYED, 0);
        assertTrue(instance.canActivateAbility(player));
    }

    @Test
    void theCastPayloadKeepsATargetWithin64BlocksAndDropsOneBeyond() {
        ServerPlayer player = localPlayer(0);
        SpellAPI.learn(player, SENT);
        // The near zombie sits at 64 on x and the far one at 64.5 on z, so the pair straddles the
        // limit in the test name. The finally block discards both so they do not stay in the
        // shared world for later tests.
        Mob near = HOST.spawn(EntityType.ZOMBIE, 64, Level.GROUND_Y, 0);
        Mob far = HOST.spawn(EntityType.ZOMBIE, 0, Level.GROUND_Y, 64.5);
        try {
            // The argument text is split on whitespace and empty pieces are dropped, so "  up
            // high " arrives as two arguments.
            PacketDistributor.sendToServer(new C2SCastSpellPayload(SENT.getRegistryName(), near.getId(), "  up  high "));
            assertSame(player, SENT.last().caster());
            assertSame(near, SENT.last().target());
            assertEquals(List.of("up", "high"), SENT.last().args());

            int casts = SENT.casts.size();
            // A target out of range is dropped instead of refusing the cast. Exactly one more cast
            // runs, with no target, and an empty string gives no arguments.
            PacketDistributor.sendToServer(new C2SCastSpellPayload(SENT.getRegistryName(), far.getId(), ""));
            assertEquals(casts + 1, SENT.casts.size());
            assertNull(SENT.last().target());
            assertEquals(List.of(), SENT.last().args());
        } finally {
            near.discard();
            far.discard();
        }
    }
}
