/*
 * Presents a spell, fetched from a supplier on each use, as an ability. Its name, description and
 * combat hints are read from the spell. Pressing it runs SpellAPI.cast on the server, and learning
 * or forgetting the ability learns or forgets the spell in the entity's spell storage. Two
 * cooldowns are kept in step, the spell's own in spell storage and the ability instance's slot 0,
 * and activation is refused while either is running.
 */
package io.github.gartetec.supernaturalcore.spell;

import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbility;
import io.github.gartetec.supernaturalcore.ability.api.SupernaturalAbilityInstance;
import io.github.gartetec.supernaturalcore.spell.impl.SpellStorage;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adapter exposing a {@link Spell} as a {@link SupernaturalAbility}, so it can be learned,
 * activated and put on cooldown like any other ability. Holds the spell through a
 * {@link Supplier} so it is resolved lazily.
 */
public class SpellAbility extends SupernaturalAbility {
    private final Supplier<Spell> spell;

    public SpellAbility(Supplier<Spell> spell) {
        this.spell = spell;
    }

    public Spell getSpell() { return spell.get(); }

    @Override
    public Category getCategory() { return Category.MAGIC; }

    @Override
    public MutableComponent getName() { return getSpell().getName(); }

    @Override
    public MutableComponent getDescription() { return getSpell().getDescription(); }

    @Override
    public boolean canActivateAbility(SupernaturalAbilityInstance instance, LivingEntity user) {
        // Slot 0 is the cooldown slot that onPressed writes after a successful cast.
        if (instance.isOnCooldown(0)) return false;
        SpellStorage storage = SpellAPI.getSpellsFrom(user);
        // An entity without spell storage is not blocked here; SpellAPI.cast later fails it for
        // lacking storage.
        return storage == null || !storage.isOnCooldown(getSpell());
    }

    @Override
    public void onPressed(SupernaturalAbilityInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Casting is server-only; the client side returns without doing anything.
        if (entity.level().isClientSide()) return;
        SpellResult result = SpellAPI.cast(entity, getSpell());
        if (result.succeeded()) {
            // The spell cooldown was applied by SpellAPI; mirror it onto the ability's slot 0,
            // the one canActivateAbility checks.
            instance.setCooldown(0, getSpell().getCooldownTicks(
                    new SpellCastContext(getSpell(), entity, null, null, List.of(), false)));
        }
    }

    // ---- Combat-AI integration ----

    @Override public boolean isCombatUsable(SupernaturalAbilityInstance instance, LivingEntity entity) {
        return getSpell().isCombatAllowed();
    }

    @Override public CombatRole getCombatRole(SupernaturalAbilityInstance instance, LivingEntity entity) {
        // Maps the spell category to a combat role. Healing and resurrection heal, protection and
        // warding buff, binding, curse, banishing and exorcism control, and every other category
        // attacks.
        return switch (getSpell().getCategory()) {
            case HEALING, RESURRECTION -> CombatRole.HEAL;
            case PROTECTION, WARDING -> CombatRole.BUFF;
            case BINDING, CURSE, BANISHING, EXORCISM -> CombatRole.CONTROL;
            default -> CombatRole.ATTACK;
        };
    }

    @Override public double getCombatRange(SupernaturalAbilityInstance instance, LivingEntity entity) {
        double range = getSpell().getRange();
        // The range is capped at 24, and a non-positive range falls back to 12. A range of 30
        // gives 24, 8 gives 8, and 0 gives 12.
        return range > 0 ? Math.min(range, 24.0) : 12.0;
    }

    @Override
    public void onLearnAbility(SupernaturalAbilityInstance instance, LivingEntity entity) {
        // Storage changes only on the server, so a client-side learn or forget call does nothing.
        if (!entity.level().isClientSide()) SpellAPI.learn(entity, getSpell());
    }

    @Override
    public void onForgetAbility(SupernaturalAbilityInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide()) SpellAPI.forget(entity, getSpell());
    }
}
