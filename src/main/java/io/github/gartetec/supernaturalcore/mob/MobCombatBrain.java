/*
 * Runs as a per-tick AI goal that, while the mob has a living target, drives movement through
 * MobCombatMoves and spends the mob's learned abilities and spells on attacks, buffs, self-heals
 * and blinks. tick() is the hub: it counts down cooldowns, services an active channel, moves,
 * refreshes buffs, tries a heal, advances a combo or rest, and otherwise opens a new exchange
 * through usePower, which makes a weighted random pick and passes it to use(). use() casts a
 * spell, toggles a buff or starts a held ability, whose channel state tick() keeps until
 * releaseHold(). Toggles this brain turned on are recorded so stop() can switch them back off.
 */
package io.github.gartetec.supernaturalcore.mob;

import io.github.gartetec.supernaturalcore.ability.api.Abilities;
import io.github.gartetec.supernaturalcore.ability.api.AbilityAPI;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.debug.SupernaturalDebug;
import io.github.gartetec.supernaturalcore.spell.Spell;
import io.github.gartetec.supernaturalcore.spell.SpellAPI;
import io.github.gartetec.supernaturalcore.spell.SpellAbility;
import io.github.gartetec.supernaturalcore.spell.SpellCastContext;
import io.github.gartetec.supernaturalcore.spell.SpellCategory;
import io.github.gartetec.supernaturalcore.spell.SpellResult;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;

/**
 * Mob combat intelligence: uses the abilities and spells a mob knows, holds
 * and releases channeled powers, toggles buffs, heals itself, combos attacks,
 * and moves and blinks via {@link MobCombatMoves}.
 *
 * <p>Subclasses override {@link #powersAllowed()} and
 * {@link #movesAllowed()} to gate whole behavior families, and
 * {@link #onUsed(SupernaturalAbilityInstance, LivingEntity, boolean)} to
 * react to each power use.</p>
 */
public class MobCombatBrain extends Goal {

    /**
     * The mob this brain drives; every look, power use and storage lookup goes through it.
     */
    protected final Mob mob;

    // === power usage ===
    private final int restTicks;
    /**
     * rest counts idle ticks between exchanges, comboLeft and comboDelay track follow-up throws of
     * the current combo, and the two cooldowns drop by one at the top of each tick().
     */
    private int rest, comboLeft, comboDelay, healCooldown, blinkCooldown;
    /**
     * Ability currently channeling, or null; while set, tick() only keeps looking and checks for
     * release, and canContinueToUse keeps the goal running.
     */
    private SupernaturalAbilityInstance holding;
    /**
     * Target when the hold began, used as the look target if the mob's current target becomes null
     * mid-channel.
     */
    private LivingEntity holdTarget;
    /**
     * heldFor counts ticks since the hold began; holdFor is the cap set in use(), at most 60, or
     * 40 when the ability reports no positive max.
     */
    private int heldFor, holdFor;
    /**
     * Value of ticks at each ability's last use; missing entries read as -1000 in usePower, so an
     * unused ability gets the full staleness bonus.
     */
    private final Map<ResourceLocation, Integer> lastUsed = new HashMap<>();
    /**
     * Ability ids this brain toggled on; stop() turns off those still on and leaves toggles the
     * mob got elsewhere alone.
     */
    private final Set<ResourceLocation> toggledByMe = new HashSet<>();
    /**
     * Ticks since start(); drives the buff schedule and usage recency.
     */
    private int ticks;

    public MobCombatBrain(Mob mob, int restTicks) {
        this.mob = mob;
        // restTicks is clamped to at least 20, so a requested 10 becomes 20 and the opening rest
        // is 10 ticks.
        this.restTicks = Math.max(20, restTicks);
        this.rest = this.restTicks / 2;       // short opener before the first skill
        setFlags(EnumSet.noneOf(Flag.class)); // co-operates with vanilla AI goals
    }

    /** Whether the mob knows anything combat-usable. */
    public static boolean hasPowers(LivingEntity entity) {
        // Returns true at the first learned ability that reports itself combat-usable for the
        // entity, and false when none is learned.
        for (SupernaturalAbilityInstance inst
                : AbilityAPI.getAbilitiesFrom(entity).getLearnedAbilities().values()) {
            if (inst.getAbility().isCombatUsable(inst, entity)) return true;
        }
        return false;
    }

    /** Gate for every power decision; false leaves the mob to its natural AI. */
    protected boolean powersAllowed() { return true; }

    /** Gate for movement — approach, dodge, blink. */
    protected boolean movesAllowed() { return true; }

    /** Hook fired after each power use; logs it by default. */
    protected void onUsed(SupernaturalAbilityInstance inst, LivingEntity target,
                          boolean success) {
        // Logs to the ABILITY debug channel; subclasses that override it drop this unless they
        // call super.
        SupernaturalDebug.log(SupernaturalDebug.ABILITY, "{} used {} on {}: {}",
                mob.getName().getString(), inst.getAbilityId(),
                target.getName().getString(), success);
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        // Requires a live target and enabled AI; the channel case is added by canContinueToUse.
        return target != null && target.isAlive() && !mob.isNoAi();
    }

    @Override
    public boolean canContinueToUse() {
        // A channel in progress keeps the goal alive after the target dies or clears, so tick()
        // can still release it.
        return canUse() || holding != null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Counters, combo spacing and channel timing all count game ticks, so the goal must update
        // on every one.
        return true;
    }

    @Override
    public void start() {
        // Restarting at zero means the first tick() sees ticks == 1 and applies buffs at once.
        ticks = 0;
        // lastUsed holds ticks of the earlier run, which would make elapsed times negative.
        lastUsed.clear();
    }

    @Override
    public void stop() {
        // Ends any channel first, then turns off each recorded buff still on, passing 0 as the
        // toggle-on paths do.
        releaseHold();
        Abilities storage = AbilityAPI.getAbilitiesFrom(mob);
        for (ResourceLocation id : toggledByMe) {
            SupernaturalAbilityInstance inst = storage.getLearnedAbilities().get(id);
            if (inst != null && inst.isToggled()) {
                inst.setToggled(false);
                inst.getAbility().onToggleOff(inst, mob, 0);
            }
        }
        // Marks storage dirty whenever the set was non-empty, even if none of its buffs was still
        // on.
        if (!toggledByMe.isEmpty()) storage.markDirty();
        toggledByMe.clear();
        comboLeft = 0;
        // Resets to half the rest period so the next engagement opens with the same short delay as
        // a new brain.
        rest = restTicks / 2;
    }

    // --------------------------------------------------------------------- tick

    @Override
    public void tick() {
        ticks++;
        if (healCooldown > 0) healCooldown--;
        if (blinkCooldown > 0) blinkCooldown--;

        LivingEntity target = mob.getTarget();

        // A channel in progress ignores the world until it times out or breaks.
        if (holding != null) {
            heldFor++;
            // Prefers the current target and falls back to the one the hold started on.
            LivingEntity t = target != null ? target : holdTarget;
            if (t != null) mob.getLookControl().setLookAt(t, 30f, 30f);
            // Releases when the cap is reached or no living look target remains.
            if (heldFor >= holdFor || t == null || !t.isAlive()) releaseHold();
            return;
        }
        if (target == null || !target.isAlive()) return;

        // --- moves: relocation/dodge/approach — runs even when powers are
        //     disabled ---
        boolean powers = powersAllowed();
        // With powers off the list is empty, so isCaster reports false and movement treats the mob
        // as a melee fighter.
        List<SupernaturalAbilityInstance> known = powers ? known() : List.of();
        if (movesAllowed()) {
            MobCombatMoves.tick(mob, target, isCaster(known));
            // Blink needs a movement ability, so it only runs when powers are allowed.
            if (powers) maybeBlink(target, known);
        }
        if (!powers || known.isEmpty()) return;

        // Refreshes buffs on the first tick of an engagement and every 100 ticks after, for
        // example at ticks 1, 100 and 200.
        if (ticks == 1 || ticks % 100 == 0) toggleBuffs(known);
        // Below 40% health, e.g. under 8 of 20, a heal is tried; tryHeal sets healCooldown to 100
        // even when it fails, so failed attempts wait too.
        if (mob.getHealth() < mob.getMaxHealth() * 0.4f && healCooldown <= 0
                && tryHeal(known)) return;

        // An open combo keeps its spacing before the next throw regardless.
        if (comboLeft > 0) {
            // comboDelay is decremented first, so the follow-up fires on the tick it reaches zero.
            if (--comboDelay > 0) return;
            comboLeft--;
            // A failed follow-up ends the combo at once; either way rest is re-rolled once
            // comboLeft hits zero.
            if (usePower(target, known)) comboDelay = 8 + mob.getRandom().nextInt(14);
            else comboLeft = 0;
            if (comboLeft == 0) rest = nextRest();
            return;
        }
        if (rest > 0) {
            rest--;
            return;
        }

        // Open a new exchange with a short combo on the table.
        if (usePower(target, known)) {
            // maxCombo is one less than the offensive abilities known, capped at 2: one offensive
            // gives 0, two give 1, four give 2; comboLeft is then drawn from 0 to maxCombo.
            int maxCombo = Math.min(2, (int) known.stream()
                    .filter(this::isOffensive).count() - 1);
            comboLeft = maxCombo > 0 ? mob.getRandom().nextInt(maxCombo + 1) : 0;
            comboDelay = 8 + mob.getRandom().nextInt(14);
            if (comboLeft == 0) rest = nextRest();
        } else {
            // A failed pick rests only 10 ticks instead of a full period.
            rest = 10; // nothing usable right now — re-check soon
        }
    }

    /** Randomized so a pack of casters doesn't fire in perfect lockstep. */
    private int nextRest() {
        // Scales restTicks by a factor in [0.6, 1.4); with restTicks 100 the result is 60 to 139
        // after truncation.
        return (int) (restTicks * (0.6f + mob.getRandom().nextFloat() * 0.8f));
    }

    // --------------------------------------------------------------- knowledge

    private List<SupernaturalAbilityInstance> known() {
        List<SupernaturalAbilityInstance> list = new ArrayList<>();
        for (SupernaturalAbilityInstance inst
                : AbilityAPI.getAbilitiesFrom(mob).getLearnedAbilities().values()) {
            // Movement-role abilities are kept even when not combat-usable, so blink candidates
            // survive this filter.
            if (!inst.getAbility().isCombatUsable(inst, mob)
                    && role(inst) != SupernaturalAbility.CombatRole.MOVEMENT) continue;
            list.add(inst);
        }
        return list;
    }

    private SupernaturalAbility.CombatRole role(SupernaturalAbilityInstance inst) {
        // Asked on every call, so an ability's role can depend on the instance and mob at that
        // moment.
        return inst.getAbility().getCombatRole(inst, mob);
    }

    private boolean isOffensive(SupernaturalAbilityInstance inst) {
        SupernaturalAbility.CombatRole role = role(inst);
        return role == SupernaturalAbility.CombatRole.ATTACK
                || role == SupernaturalAbility.CombatRole.CONTROL;
    }

    private boolean ready(SupernaturalAbilityInstance inst) {
        // Ready means activatable, slot 0 off cooldown and affordable; maybeBlink uses a looser
        // check without the activation test.
        SupernaturalAbility ability = inst.getAbility();
        return inst.canActivateAbility(mob) && !inst.isOnCooldown(0)
                && ability.canAfford(inst, mob);
    }

    /** Whether the mob fights mostly through powers rather than the blade. */
    private boolean isCaster(List<SupernaturalAbilityInstance> known) {
        ItemStack hand = mob.getMainHandItem();
        // A sword, axe or projectile weapon in the main hand marks the mob as a non-caster
        // whatever it knows.
        if (hand.getItem() instanceof SwordItem || hand.getItem() instanceof AxeItem
                || hand.getItem() instanceof ProjectileWeaponItem) {
            return false;
        }
        for (SupernaturalAbilityInstance inst : known) {
            // Otherwise one offensive ability reaching 8 blocks or more is enough.
            if (isOffensive(inst) && inst.getAbility().getCombatRange(inst, mob) >= 8) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------- uses

    private void toggleBuffs(List<SupernaturalAbilityInstance> known) {
        boolean changed = false;
        for (SupernaturalAbilityInstance inst : known) {
            SupernaturalAbility ability = inst.getAbility();
            // Skips abilities that cannot toggle, are already on, are movement, or are not ready;
            // the rest are switched on and recorded.
            if (!ability.canBeToggled(inst, mob) || inst.isToggled()
                    || role(inst) == SupernaturalAbility.CombatRole.MOVEMENT
                    || !ready(inst)) continue;
            inst.setToggled(true);
            ability.onToggleOn(inst, mob, 0);
            toggledByMe.add(inst.getAbilityId());
            changed = true;
        }
        // Storage is marked dirty once for the whole pass.
        if (changed) AbilityAPI.getAbilitiesFrom(mob).markDirty();
    }

    private boolean tryHeal(List<SupernaturalAbilityInstance> known) {
        // Set before any attempt, so the next heal check waits 100 ticks whatever the outcome.
        healCooldown = 100;
        for (SupernaturalAbilityInstance inst : known) {
            // Heal-role abilities are tried first, in the order known() lists them, before any
            // spell.
            if (role(inst) == SupernaturalAbility.CombatRole.HEAL && ready(inst)
                    && use(inst, mob)) {
                return true;
            }
        }
        SpellStorage storage = SpellAPI.getSpellsFrom(mob);
        // A mob without spell storage can only heal through abilities.
        if (storage == null) return false;
        for (ResourceLocation id : storage.getKnownSpells()) {
            Spell spell = SpellAPI.getSpell(id);
            // Only healing spells not on the storage's own cooldown are cast, each on the mob
            // itself.
            if (spell == null || spell.getCategory() != SpellCategory.HEALING
                    || storage.isOnCooldown(spell)) continue;
            SpellResult result = SpellAPI.cast(mob, spell, mob);
            SupernaturalDebug.log(SupernaturalDebug.SPELL, "{} heals itself with {}: {}",
                    mob.getName().getString(), id, result);
            if (result.succeeded()) {
                // The spell's cooldown goes to the spell storage, computed from a self-targeted
                // context, and only after a success.
                storage.setCooldown(spell, spell.getCooldownTicks(
                        new SpellCastContext(spell, mob, mob, null, List.of(), false)));
                return true;
            }
        }
        return false;
    }

    /** Blink to get unstuck, close a long gap, or ambush at mid range. */
    private void maybeBlink(LivingEntity target, List<SupernaturalAbilityInstance> known) {
        // Blinks are considered only on every tenth tick of the mob's life and outside the brain's
        // own blink cooldown.
        if (blinkCooldown > 0 || mob.tickCount % 10 != 0) return;
        SupernaturalAbilityInstance blink = null;
        for (SupernaturalAbilityInstance inst : known) {
            // Takes the first movement ability off cooldown and affordable.
            if (role(inst) == SupernaturalAbility.CombatRole.MOVEMENT
                    && !inst.isOnCooldown(0) && inst.getAbility().canAfford(inst, mob)) {
                blink = inst;
                break;
            }
        }
        if (blink == null) return;
        double dist = mob.distanceTo(target);
        // stuck is finished navigation with the target over 4 blocks away; far is strictly between
        // 20 and 48; ambush is 4 to 14 with an 18% chance per check.
        boolean stuck = mob.getNavigation().isDone() && dist > 4;
        boolean far = dist > 20 && dist < 48;
        boolean ambush = dist > 4 && dist < 14 && mob.getRandom().nextFloat() < 0.18f;
        if (!far && !stuck && !ambush) return;
        // The third argument is true unless the far case holds.
        if (MobCombatMoves.blink(mob, target, !far)) {
            // On success the ability cools for 100 ticks and the brain waits 60 to 139 more; a
            // failed blink retries after 20.
            blink.setCooldown(0, 100);
            blinkCooldown = 60 + mob.getRandom().nextInt(80);
            onUsed(blink, target, true);
        } else {
            blinkCooldown = 20;
        }
    }

    /** Weighted pick among the viable options; spreads usage across the
     *  kit via self-tracked recency so an arsenal gets mixed honestly. */
    private boolean usePower(LivingEntity target, List<SupernaturalAbilityInstance> known) {
        double dist = mob.distanceTo(target);
        boolean sight = mob.hasLineOfSight(target);
        // Fleeing means horizontal speed above 0.1 per tick, since the squared value exceeds 0.01,
        // with velocity pointing away from the mob, a positive dot product with the mob-to-target
        // vector.
        boolean fleeing = target.getDeltaMovement().horizontalDistanceSqr() > 0.01
                && target.getDeltaMovement().dot(target.position().subtract(mob.position())) > 0;
        boolean finishing = target.getHealth() < target.getMaxHealth() * 0.4f;

        List<SupernaturalAbilityInstance> options = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        double total = 0;
        for (SupernaturalAbilityInstance inst : known) {
            SupernaturalAbility.CombatRole role = role(inst);
            // Movement, heal and toggleable buffs are left to maybeBlink, tryHeal and toggleBuffs;
            // non-toggleable buffs stay as options.
            if (role == SupernaturalAbility.CombatRole.MOVEMENT
                    || role == SupernaturalAbility.CombatRole.HEAL
                    || (role == SupernaturalAbility.CombatRole.BUFF
                            && inst.getAbility().canBeToggled(inst, mob))
                    || !ready(inst)) continue;
            SupernaturalAbility ability = inst.getAbility();
            if (dist > ability.getCombatRange(inst, mob)
                    || dist < ability.getCombatMinRange(inst, mob)) continue;
            // Buffs land on the mob, so only they skip the line-of-sight test.
            if (role != SupernaturalAbility.CombatRole.BUFF && !sight) continue;

            double score = 1.0;
            // Staleness adds since/120, capped at 2: an ability used 60 ticks ago gets +0.5, a
            // never-used one +2.0.
            int since = ticks - lastUsed.getOrDefault(inst.getAbilityId(), -1000);
            score += Math.min(2.0, since / 120.0);            // variety: staler = keener
            // Multipliers stack on the recency score, so a stale control power against a fleeing
            // target scores 3.0 × 2.5 = 7.5.
            if (role == SupernaturalAbility.CombatRole.CONTROL && fleeing) score *= 2.5;
            if (role == SupernaturalAbility.CombatRole.ATTACK && finishing) score *= 1.6;
            if (role == SupernaturalAbility.CombatRole.BUFF) score *= 0.6; // favour offense
            options.add(inst);
            scores.add(score);
            total += score;
        }
        if (options.isEmpty()) return false;
        // Roulette pick: with scores 1.5 and 3.0 and a roll of 2.0, the roll is 0.5 after the
        // first and -2.5 after the second, so the second wins.
        double roll = mob.getRandom().nextDouble() * total;
        // Default to the last option in case rounding leaves the roll just above zero after the
        // loop.
        SupernaturalAbilityInstance pick = options.get(options.size() - 1);
        for (int i = 0; i < options.size(); i++) {
            roll -= scores.get(i);
            if (roll <= 0) {
                pick = options.get(i);
                break;
            }
        }
        return use(pick, role(pick) == SupernaturalAbility.CombatRole.BUFF ? mob : target);
    }

    private boolean use(SupernaturalAbilityInstance inst, LivingEntity target) {
        SupernaturalAbility ability = inst.getAbility();
        // Stamped before the attempt, so a failed use also counts as recent.
        lastUsed.put(inst.getAbilityId(), ticks);
        // Self-targeted uses skip turning to look.
        if (target != mob) {
            mob.getLookControl().setLookAt(target, 60f, 60f);
            mob.lookAt(target, 60f, 60f);
        }
        if (ability instanceof SpellAbility spellAbility) {
            Spell spell = spellAbility.getSpell();
            SpellResult result = SpellAPI.cast(mob, spell, target);
            boolean ok = result.succeeded();
            // The cooldown lands on the ability instance, not the spell storage, and only on
            // success.
            if (ok) inst.setCooldown(0, spell.getCooldownTicks(
                    new SpellCastContext(spell, mob, target, null, List.of(), false)));
            onUsed(inst, target, ok);
            return ok;
        }
        if (ability.canBeToggled(inst, mob)) {
            // An already-on toggle counts as a failed use, which ends a combo or sets a 10-tick
            // rest in tick().
            if (inst.isToggled()) return false;
            inst.setToggled(true);
            ability.onToggleOn(inst, mob, 0);
            toggledByMe.add(inst.getAbilityId());
            AbilityAPI.getAbilitiesFrom(mob).markDirty();
            onUsed(inst, target, true);
            return true;
        }
        Abilities storage = AbilityAPI.getAbilitiesFrom(mob);
        // A refused hold is still reported to onUsed, as a failure.
        if (!storage.startHoldAbility(inst, 0, 0)) {
            onUsed(inst, target, false);
            return false;
        }
        holding = inst;
        holdTarget = target;
        heldFor = 0;
        holdFor = Math.min(ability.getMaxHeldTime(inst, mob), 60);
        // When the ability gives a max of zero or below, the brain releases after 40 ticks itself.
        if (holdFor <= 0) holdFor = 40; // hold-until-break powers: release automatically
        onUsed(inst, target, true);
        return true;
    }

    private void releaseHold() {
        // Does nothing when no hold is active; otherwise releases it in storage and clears both
        // hold fields.
        if (holding != null) {
            AbilityAPI.getAbilitiesFrom(mob).releaseHeldAbility(holding);
            holding = null;
            holdTarget = null;
        }
    }
}
