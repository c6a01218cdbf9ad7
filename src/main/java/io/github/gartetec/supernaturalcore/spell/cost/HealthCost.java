/*
 * Charges a spell against the caster's current health, setting the value directly on payment and
 * healing it back on refund.
 */
package io.github.gartetec.supernaturalcore.spell.cost;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Pays with the entity's own health; only payable while health stays above the amount. */
public record HealthCost(float amount) implements SpellCost {

    @Override
    public boolean canPay(LivingEntity caster) {
        // The strict comparison keeps payment from bringing health down to zero: with amount 4,
        // health 4 fails, while health 4.5 passes and leaves 0.5.
        return amount <= 0 || caster.getHealth() > amount;
    }

    @Override
    public void pay(LivingEntity caster) {
        if (amount > 0) caster.setHealth(caster.getHealth() - amount);
    }

    @Override
    public void refund(LivingEntity caster) {
        if (amount > 0) caster.heal(amount);
    }

    @Override
    public Component describe() {
        return Component.literal(EnergyCost.trim(amount) + " health");
    }
}
