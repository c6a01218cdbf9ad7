/*
 * Works the same way as the energy cost but is backed by GraceAPI: a positive amount is checked,
 * consumed and refunded against the grace pool, while zero or negative amounts are free.
 */
package io.github.gartetec.supernaturalcore.spell.cost;

import io.github.gartetec.supernaturalcore.grace.GraceAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Pays with / refunds to the entity's grace pool. */
public record GraceCost(double amount) implements SpellCost {

    @Override
    public boolean canPay(LivingEntity caster) {
        return amount <= 0 || GraceAPI.hasGrace(caster, amount);
    }

    @Override
    public void pay(LivingEntity caster) {
        if (amount > 0) GraceAPI.tryConsume(caster, amount);
    }

    @Override
    public void refund(LivingEntity caster) {
        if (amount > 0) GraceAPI.addGrace(caster, amount);
    }

    @Override
    public Component describe() {
        // Reuses the energy cost's number formatting, so 3.0 reads as 3 grace.
        return Component.literal(EnergyCost.trim(amount) + " grace");
    }
}
