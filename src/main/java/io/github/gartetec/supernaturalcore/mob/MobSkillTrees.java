/*
 * Grants random nodes of a skill tree to a living entity, once per tree, and records the processed
 * tree ids in the entity's persistent data. grant walks the tree in rounds by depth. Round 0
 * considers roots and parentless nodes, and each later round considers nodes with a parent granted
 * in an earlier round, so deeper nodes are reached only through granted parents. Each reached node
 * without conditions passes a roll of share times falloff to the depth, and its rewards are
 * applied through give, which handles attribute modifiers, abilities and spells.
 */
package io.github.gartetec.supernaturalcore.mob;

import com.google.gson.JsonObject;

import io.github.gartetec.akosevilskilltree.SkillNode;
import io.github.gartetec.akosevilskilltree.SkillReward;
import io.github.gartetec.akosevilskilltree.SkillTree;
import io.github.gartetec.akosevilskilltree.SkillTreeManager;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellAbility;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Skill-tree granting for mobs: attribute, combat ability and combat spell
 * rewards. Each tree is granted at most once per mob. Each reachable node's
 * roll chance is {@code share * falloff^depth}, so a branch gets rarer the
 * deeper it is; nodes with conditions are skipped.
 */
public final class MobSkillTrees {

    /**
     * This is the persistent-data key for the string list of tree ids already processed for this
     * entity.
     */
    private static final String GRANTED_KEY = "supernaturalcore:mob_trees";

    private MobSkillTrees() {
    }

    /**
     * This is a linear scan over the recorded ids that compares string forms.
     */
    public static boolean granted(LivingEntity mob, ResourceLocation treeId) {
        ListTag list = mob.getPersistentData().getList(GRANTED_KEY, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(treeId.toString()))
                return true;
        }
        return false;
    }

    /** @return how many nodes of this tree were granted. */
    public static int grant(LivingEntity mob, ResourceLocation treeId, float share,
            float falloff, RandomSource random) {
        // Grants run on the server only, and a tree already recorded returns 0 without rolling
        // again.
        if (mob.level().isClientSide() || granted(mob, treeId))
            return 0;
        SkillTree tree = SkillTreeManager.get(treeId, false);
        // An unknown tree gives null and nothing is recorded.
        if (tree == null)
            return 0;
        // The tree is recorded before any roll, so a grant that rolls zero nodes still counts as
        // done and later calls will not retry. The put is needed because getList returns a fresh
        // empty list when the key is absent.
        ListTag list = mob.getPersistentData().getList(GRANTED_KEY, Tag.TAG_STRING);
        list.add(StringTag.valueOf(treeId.toString()));
        mob.getPersistentData().put(GRANTED_KEY, list);

        // have holds the granted nodes. tried holds every node already rolled or skipped, so each
        // node is considered at most once.
        Set<String> have = new HashSet<>();
        Set<String> tried = new HashSet<>();
        int depth = 0;
        // Rounds continue while the last one reached at least one new node.
        boolean progress = true;
        while (progress) {
            progress = false;
            // Nodes granted during this round unlock their children only in the next round, so
            // depth always equals the round number.
            Set<String> before = new HashSet<>(have);
            for (Map.Entry<String, SkillNode> e : tree.skills().entrySet()) {
                SkillNode node = e.getValue();
                if (tried.contains(node.id()))
                    continue;
                // Roots and parentless nodes are reachable only in round 0. Any other node needs
                // at least one parent granted in an earlier round.
                boolean reachable = node.root() || node.parents().isEmpty()
                        ? depth == 0
                        : node.parents().stream().anyMatch(before::contains);
                if (!reachable)
                    continue;
                // The node is marked tried before the condition and roll checks, so a failed roll
                // is final for this grant.
                tried.add(node.id());
                progress = true;
                if (!node.conditions().isEmpty())
                    continue; // nodes with conditions are never granted to mobs
                // Example: with share 0.5 and falloff 0.6, depth 0 rolls at 50%, depth 1 at 30%
                // and depth 2 at 18%.
                if (random.nextFloat() >= share * (float) Math.pow(falloff, depth))
                    continue;
                have.add(node.id());
                for (SkillReward reward : node.rewards()) {
                    give(mob, reward.toJson(), treeId, node.id());
                }
            }
            depth++;
        }
        // Abilities are marked dirty only when at least one node was granted.
        if (!have.isEmpty()) {
            AbilityAPI.getAbilitiesFrom(mob).markDirty();
        }
        SupernaturalDebug.log(SupernaturalDebug.ABILITY, "{} was given {} of tree {}: {}",
                mob.getName().getString(), have.size(), treeId, have);
        // The count includes nodes whose rewards give skipped.
        return have.size();
    }

    /**
     * Applies one reward from its JSON form. A missing or unknown type does nothing.
     */
    private static void give(LivingEntity mob, JsonObject json, ResourceLocation tree, String node) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        switch (type) {
            case "attribute" -> {
                Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE
                        .getHolder(ResourceLocation.parse(json.get("attribute").getAsString()))
                        .orElse(null);
                // Unknown attribute ids are skipped, and so are attributes the entity does not
                // have (next check).
                if (holder == null)
                    return;
                AttributeInstance inst = mob.getAttribute(holder);
                if (inst == null)
                    return;
                // The modifier id is unique per tree and node: tree a:b with node c gives
                // a:mob_tree/b/c. The hasModifier check stops a repeated reward from stacking.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(tree.getNamespace(),
                        "mob_tree/" + tree.getPath() + "/" + node);
                if (inst.hasModifier(id))
                    return;
                // operation is matched against the enum name in upper case, so add_multiplied_base
                // works. If it is absent, ADD_VALUE is used.
                AttributeModifier.Operation op = json.has("operation")
                        ? AttributeModifier.Operation.valueOf(json.get("operation").getAsString().toUpperCase(Locale.ROOT))
                        : AttributeModifier.Operation.ADD_VALUE;
                inst.addPermanentModifier(new AttributeModifier(id, json.get("amount").getAsDouble(), op));
            }
            case "ability" -> {
                SupernaturalAbility ability = AbilityAPI.getAbilityRegistry()
                        .get(ResourceLocation.parse(json.get("ability").getAsString()));
                if (ability == null)
                    return;
                // Only combat-usable or movement abilities are given to mobs.
                SupernaturalAbilityInstance probe = ability.createDefaultInstance();
                if (!ability.isCombatUsable(probe, mob)
                        && ability.getCombatRole(probe, mob) != SupernaturalAbility.CombatRole.MOVEMENT) {
                    return;
                }
                AbilityAPI.getAbilitiesFrom(mob).learnAbility(ability);
            }
            case "spell" -> {
                // Spell rewards teach the spell plus every spell ability that
                // wraps it.
                Spell spell = SpellAPI.getSpellRegistry()
                        .get(ResourceLocation.parse(json.get("spell").getAsString()));
                if (spell == null)
                    return;
                // Only combat-allowed or healing spells.
                if (!spell.isCombatAllowed() && spell.getCategory() != SpellCategory.HEALING)
                    return;
                SpellAPI.learn(mob, spell);
                // The whole ability registry is scanned for spell abilities holding this exact
                // spell object (identity comparison).
                for (ResourceLocation aid : AbilityAPI.getAbilityRegistry().keys()) {
                    SupernaturalAbility ability = AbilityAPI.getAbilityRegistry().get(aid);
                    if (ability instanceof SpellAbility sa && sa.getSpell() == spell) {
                        AbilityAPI.getAbilitiesFrom(mob).learnAbility(ability);
                    }
                }
            }
            default -> {
            }
        }
    }
}
