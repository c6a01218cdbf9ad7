/*
 * Checks the race and ability hooks this mod adds to the skill-tree library. Conditions built from
 * JSON test a player's race and permanently known abilities. Rewards grant abilities and spells
 * and take them back. The static fields register a plain ability, a utility spell whose cast
 * always succeeds, and a spell ability wrapping that spell, all in the test namespace. Conditions
 * and rewards come from the library's factories, fed small JSON objects made by the json helper.
 */
package io.github.gartetec.supernaturalcore.skill;

import static org.junit.jupiter.api.Assertions.*;

import io.github.gartetec.akosevilskilltree.SkillCondition;
import io.github.gartetec.akosevilskilltree.SkillReward;
import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellAbility;
import io.github.gartetec.supernaturalcore.spell.SpellCastContext;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.spell.SpellResult;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SkillHooksTest {
    /**
     * SPELL_ABILITY's supplier reads SPELL. Static initialization sets SPELL first because it is
     * declared earlier.
     */
    private static final SupernaturalAbility POWER = AbilityAPI.getAbilityRegistry()
            .register(id("hooks_power"), SupernaturalAbility::new).get();
    private static final Spell SPELL = SpellAPI.getSpellRegistry().register(id("hooks_spell"),
            () -> new Spell(new Spell.Properties().category(SpellCategory.UTILITY)) {
                @Override public SpellResult cast(SpellCastContext ctx) { return SpellResult.SUCCESS; }
            }).get();
    private static final SupernaturalAbility SPELL_ABILITY = AbilityAPI.getAbilityRegistry()
            .register(id("hooks_spell_ability"), () -> new SpellAbility(() -> SPELL)).get();

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("test", path);
    }

    private static JsonObject json(String type, String key, String value) {
        // Values are pasted into the JSON text without escaping, so they must not contain quotes
        // or backslashes.
        return JsonParser.parseString("{\"type\":\"" + type + "\",\"" + key + "\":\"" + value + "\"}").getAsJsonObject();
    }

    @Test
    void raceAndAbilityConditionsTestThePlayer() {
        ServerPlayer p = TestWorld.player(0);
        SkillCondition race = SkillCondition.create(json("race", "race", "examplemod:vampire"));
        SkillCondition ability = SkillCondition.create(json("ability", "ability", "test:hooks_power"));
        // Both conditions fail on a fresh player with no race and no abilities.
        assertFalse(race.test(p));
        assertFalse(ability.test(p));
        RaceAPI.getRaceFrom(p).setRace(ResourceLocation.fromNamespaceAndPath("examplemod", "vampire"), false);
        assertTrue(race.test(p));
        // A temporary grant does not satisfy the ability condition; only learning the ability
        // does. The temporary grant is revoked first so that the permanent state is tested alone.
        AbilityAPI.getAbilitiesFrom(p).grantTemporary(POWER, 100, null);
        assertFalse(ability.test(p));
        AbilityAPI.getAbilitiesFrom(p).revokeTemporary(POWER);
        AbilityAPI.getAbilitiesFrom(p).learnAbility(POWER);
        assertTrue(ability.test(p));
        // An id with no registered ability yields a condition that simply fails instead of raising
        // an error.
        assertFalse(SkillCondition.create(json("ability", "ability", "test:hooks_unknown")).test(p));
    }

    @Test
    void abilityAndSpellRewardsApplyAndRevoke() {
        ServerPlayer p = TestWorld.player(0);
        Abilities abilities = AbilityAPI.getAbilitiesFrom(p);
        // The second argument gives each reward its own distinct id.
        SkillReward ability = SkillReward.create(json("ability", "ability", "test:hooks_power"), id("t/n/0"));
        SkillReward spell = SkillReward.create(json("spell", "spell", "test:hooks_spell"), id("t/n/1"));
        ability.apply(p);
        // Applying the spell reward teaches the spell and also grants the ability that wraps it
        // permanently. Revoking it removes both again.
        spell.apply(p);
        assertTrue(abilities.hasPermanently(POWER));
        assertTrue(SpellAPI.knows(p, SPELL));
        assertTrue(abilities.hasPermanently(SPELL_ABILITY));
        ability.revoke(p);
        spell.revoke(p);
        assertTrue(abilities.getAbility(POWER).isEmpty());
        assertFalse(SpellAPI.knows(p, SPELL));
        assertTrue(abilities.getAbility(SPELL_ABILITY).isEmpty());
    }
}
