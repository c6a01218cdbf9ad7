/*
 * Tests the mob combat layer. MobCombatBrain runs as a goal that holds and toggles a mob's
 * abilities while it has a target, and undoes them on stop. MobCombatMoves turns a mob toward its
 * target and blinks it there. MobSkillTrees grants a tree's entries to a mob once. The static
 * fields register the test abilities and a spell with the ability registry, and the tree test
 * expects some of them to be reachable from the "mob_tree" tree.
 */
package io.github.gartetec.supernaturalcore.mob;

import static io.github.gartetec.supernaturalcore.TestWorld.HOST;
import static org.junit.jupiter.api.Assertions.*;

import io.github.gartetec.supernaturalcore.TestWorld;
import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.attribute.SupernaturalAttributes;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellAbility;
import io.github.gartetec.supernaturalcore.spell.SpellCastContext;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.spell.SpellResult;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class MobTest {
    /**
     * Combat-usable, tickable and always continuing while held, so the brain keeps holding it.
     */
    private static final SupernaturalAbility CHANNEL = ability("mob_channel", new SupernaturalAbility() {
        @Override public boolean isCombatUsable(SupernaturalAbilityInstance i, LivingEntity u) { return true; }
        @Override public boolean canTick(SupernaturalAbilityInstance i, LivingEntity u) { return true; }
        @Override public boolean onHeld(SupernaturalAbilityInstance i, LivingEntity u, int t) { return true; }
    });
    /**
     * Combat-usable and toggleable with the buff role, so the brain switches it on instead of
     * holding it.
     */
    private static final SupernaturalAbility BUFF = ability("mob_buff", new SupernaturalAbility() {
        @Override public boolean isCombatUsable(SupernaturalAbilityInstance i, LivingEntity u) { return true; }
        @Override public boolean canBeToggled(SupernaturalAbilityInstance i, LivingEntity u) { return true; }
        @Override public CombatRole getCombatRole(SupernaturalAbilityInstance i, LivingEntity u) { return CombatRole.BUFF; }
    });
    /**
     * An attack spell marked for combat that always succeeds; BOLT_ABILITY reaches it through a
     * supplier, which defers the lookup until the ability asks for it.
     */
    private static final Spell BOLT = SpellAPI.getSpellRegistry().register(id("mob_bolt"),
            () -> new Spell(new Spell.Properties().category(SpellCategory.ATTACK).combat()) {
                @Override public SpellResult cast(SpellCastContext ctx) { return SpellResult.SUCCESS; }
            }).get();
    private static final SupernaturalAbility BOLT_ABILITY = ability("mob_bolt_ability", new SpellAbility(() -> BOLT));

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("test", path);
    }

    private static SupernaturalAbility ability(String path, SupernaturalAbility ability) {
        // The supplier returns the same instance each time, so the static field and the registry
        // entry are one object.
        return AbilityAPI.getAbilityRegistry().register(id(path), () -> ability).get();
    }

    private static boolean knows(Mob mob, SupernaturalAbility ability) {
        return AbilityAPI.getAbilitiesFrom(mob).getAbility(ability).isPresent();
    }

    @Test
    void brainHoldsAndTogglesPowersAndStopUndoesThem() {
        Mob mob = TestWorld.mob(EntityType.ZOMBIE);
        Mob target = HOST.spawn(EntityType.ZOMBIE, 8, Level.GROUND_Y, 0);
        // A mob without abilities has no powers, and learning two gives it some.
        assertFalse(MobCombatBrain.hasPowers(mob));
        Abilities abilities = AbilityAPI.getAbilitiesFrom(mob);
        abilities.learnAbility(CHANNEL);
        abilities.learnAbility(BUFF);
        assertTrue(MobCombatBrain.hasPowers(mob));
        MobCombatBrain brain = new MobCombatBrain(mob, 20);
        mob.goalSelector.addGoal(1, brain);
        mob.setTarget(target);
        // Fifteen ticks with a target are enough for the goal to hold CHANNEL, and only it, and to
        // toggle BUFF on.
        HOST.tick(15);
        assertEquals(List.of(CHANNEL), abilities.getHeldAbilities().stream().map(SupernaturalAbilityInstance::getAbility).toList());
        assertTrue(abilities.getAbility(BUFF).orElseThrow().isToggled());
        // Stopping the goal releases every held ability and toggles BUFF off again.
        brain.stop();
        assertTrue(abilities.getHeldAbilities().isEmpty());
        assertFalse(abilities.getAbility(BUFF).orElseThrow().isToggled());
        mob.discard();
        target.discard();
    }

    @Test
    void blinkLandsOnGroundNearTheTargetAndFaceTargetTurns() {
        Mob mob = HOST.spawn(EntityType.ZOMBIE, 0, Level.GROUND_Y, 30);
        Mob target = HOST.spawn(EntityType.ZOMBIE, 10, Level.GROUND_Y, 30);
        mob.setYRot(0);
        // The target lies 10 blocks along +x, whose full bearing is -90 degrees, yet one call
        // turns from 0 only to -22.5, while the look control points straight at the target.
        MobCombatMoves.faceTarget(mob, target);
        assertEquals(-22.5f, mob.getYRot(), 1e-4);
        assertSame(target, mob.getLookControl().getLookAt());

        var sounds = mob.level().getPlayedSounds();
        int played = sounds.size();
        // Blinking with true lands within 3.6 blocks of the target, on the ground, and plays the
        // teleport sound twice.
        assertTrue(MobCombatMoves.blink(mob, target, true));
        assertTrue(mob.distanceTo(target) <= 3.6, "distance " + mob.distanceTo(target));
        assertTrue(mob.onGround());
        assertEquals(List.of(SoundEvents.ENDERMAN_TELEPORT, SoundEvents.ENDERMAN_TELEPORT), sounds.subList(played, sounds.size()));

        // With the target lifted to y 100 there is no landing spot near it, so blink returns false
        // and the mob keeps its x and z.
        target.setPos(10, 100, 30);
        double x = mob.getX(), z = mob.getZ();
        assertFalse(MobCombatMoves.blink(mob, target, false));
        assertEquals(x, mob.getX());
        assertEquals(z, mob.getZ());
        mob.discard();
        target.discard();
    }

    @Test
    void skillTreeGrantsReachableUnconditionedNodesOnce() {
        Mob mob = TestWorld.mob(EntityType.ZOMBIE);
        ResourceLocation tree = id("mob_tree");
        // The first grant with seed 1 returns 3. Afterwards the mob knows CHANNEL and
        // BOLT_ABILITY, and through it the BOLT spell, but not BUFF or examplemod:focus, and its
        // max energy is 110.
        assertEquals(3, MobSkillTrees.grant(mob, tree, 1, 1, RandomSource.create(1)));
        assertTrue(MobSkillTrees.granted(mob, tree));
        assertTrue(knows(mob, CHANNEL));
        assertTrue(knows(mob, BOLT_ABILITY));
        assertTrue(SpellAPI.knows(mob, BOLT));
        assertFalse(knows(mob, BUFF));
        assertFalse(knows(mob, AbilityAPI.getAbilityRegistry().get(ResourceLocation.fromNamespaceAndPath("examplemod", "focus"))));
        assertEquals(110, mob.getAttribute(SupernaturalAttributes.MAX_ENERGY).getValue());

        // A second grant of the same tree returns 0 and leaves max energy at 110, so nothing
        // stacks; an unknown tree also returns 0 and is not marked as granted.
        assertEquals(0, MobSkillTrees.grant(mob, tree, 1, 1, RandomSource.create(1)));
        assertEquals(110, mob.getAttribute(SupernaturalAttributes.MAX_ENERGY).getValue());
        assertEquals(0, MobSkillTrees.grant(mob, id("missing_tree"), 1, 1, RandomSource.create(1)));
        assertFalse(MobSkillTrees.granted(mob, id("missing_tree")));
        mob.discard();
    }
}
