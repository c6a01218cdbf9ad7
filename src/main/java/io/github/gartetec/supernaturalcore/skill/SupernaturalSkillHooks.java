/*
 * Connects the race, ability and spell systems to the skill tree by registering two condition
 * types and two reward types by name with SkillCondition and SkillReward. Each factory reads its
 * id from the JSON once, when the condition or reward is built. The registry entry behind that id
 * is looked up again on every check, apply or revoke, so an id that has no entry simply does
 * nothing. Rewards hand back the JSON they were built from in toJson.
 */
package io.github.gartetec.supernaturalcore.skill;

import com.google.gson.JsonObject;

import io.github.gartetec.akosevilskilltree.SkillCondition;
import io.github.gartetec.akosevilskilltree.SkillReward;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.race.api.RaceAPI;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellAbility;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SupernaturalSkillHooks {

    private SupernaturalSkillHooks() {
    }

    public static void init() {

        // The condition is met when the player's current race id equals the configured one, and a
        // player with no race fails it. The shown name uses the key namespace.race.path, so
        // foo:bar becomes foo.race.bar.
        SkillCondition.register("race", json -> {
            // Gson returns null for a missing member, so JSON without a "race" entry throws here,
            // while the condition is being built.
            ResourceLocation race = ResourceLocation.parse(json.get("race").getAsString());
            return new SkillCondition.Simple(json,
                    p -> RaceAPI.getRaceFrom(p).getRace()
                            .map(i -> race.equals(i.getRaceId())).orElse(false),
                    Component.translatable("supernaturalcore.skill.condition.race",
                            Component.translatable(
                                    race.getNamespace() + ".race." + race.getPath())));
        });

        SkillCondition.register("ability", json -> {
            ResourceLocation id = ResourceLocation.parse(json.get("ability").getAsString());
            return new SkillCondition.Simple(json, p -> {
                // The lookup runs on every check, so an unregistered id makes the condition false
                // rather than throwing. Only permanently held abilities count.
                SupernaturalAbility a = AbilityAPI.getAbilityRegistry().get(id);
                return a != null
                        && AbilityAPI.getAbilitiesFrom(p).hasPermanently(a);
            }, Component.translatable("supernaturalcore.skill.condition.ability",
                    Component.translatable(
                            id.getNamespace() + ".ability." + id.getPath())));
        });

        SkillReward.register("ability", (json, uid) -> {
            ResourceLocation id = ResourceLocation.parse(json.get("ability").getAsString());
            return new SkillReward() {

                // The ability is resolved on each call, so apply and revoke do nothing while the
                // id has no entry.
                private SupernaturalAbility ability() {
                    return AbilityAPI.getAbilityRegistry().get(id);
                }

                @Override
                public void apply(ServerPlayer player) {
                    SupernaturalAbility a = ability();
                    if (a != null) AbilityAPI.getAbilitiesFrom(player).learnAbility(a);
                }

                @Override
                public void revoke(ServerPlayer player) {
                    SupernaturalAbility a = ability();
                    if (a != null) AbilityAPI.getAbilitiesFrom(player).forgetAbility(a);
                }

                @Override
                public Component describe() {
                    return Component.translatable("supernaturalcore.skill.reward.ability",
                            Component.translatable(
                                    id.getNamespace() + ".ability." + id.getPath()));
                }

                @Override
                public JsonObject toJson() {
                    // The same object that was parsed is returned, so the reward serializes back
                    // to its input unchanged.
                    return json;
                }
            };
        });

        SkillReward.register("spell", (json, uid) -> {
            ResourceLocation id = ResourceLocation.parse(json.get("spell").getAsString());
            return new SkillReward() {

                @Override
                public void apply(ServerPlayer player) {
                    Spell s = SpellAPI.getSpellRegistry().get(id);
                    // An unknown spell id makes the reward a no-op: no spell is learned and no
                    // abilities are granted.
                    if (s == null) return;
                    SpellAPI.learn(player, s);

                    // Each registered ability that is a SpellAbility wrapping this exact Spell
                    // instance (compared with ==) is also learned, so one spell reward can grant
                    // several ability forms of the spell.
                    for (ResourceLocation aid : AbilityAPI.getAbilityRegistry().keys()) {
                        SupernaturalAbility a = AbilityAPI.getAbilityRegistry().get(aid);
                        if (a instanceof SpellAbility sa && sa.getSpell() == s) {
                            AbilityAPI.getAbilitiesFrom(player).learnAbility(a);
                        }
                    }
                }

                @Override
                public void revoke(ServerPlayer player) {
                    Spell s = SpellAPI.getSpellRegistry().get(id);
                    if (s == null) return;
                    SpellAPI.forget(player, s);

                    // This mirrors apply: the spell is forgotten first, then every SpellAbility
                    // bound to the same instance is removed.
                    for (ResourceLocation aid : AbilityAPI.getAbilityRegistry().keys()) {
                        SupernaturalAbility a = AbilityAPI.getAbilityRegistry().get(aid);
                        if (a instanceof SpellAbility sa && sa.getSpell() == s) {
                            AbilityAPI.getAbilitiesFrom(player).forgetAbility(a);
                        }
                    }
                }

                @Override
                public Component describe() {
                    // The key is namespace.spell.path with the path used as is, so foo:bar gives
                    // foo.spell.bar.
                    return Component.translatable("supernaturalcore.skill.reward.spell",
                            Component.translatable(
                                    id.getNamespace() + ".spell." + id.getPath()));
                }

                @Override
                public JsonObject toJson() {
                    return json;
                }
            };
        });
    }
}
