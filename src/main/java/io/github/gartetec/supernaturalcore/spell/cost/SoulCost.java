/*
 * Charges and refunds a spell cost against the soul pool through SoulAPI; positive amounts are
 * checked, consumed and refunded, while zero or negative amounts cost nothing.
 */
package io.github.gartetec.supernaturalcore.spell.cost;

import io.github.gartetec.supernaturalcore.soul.SoulAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Pays with / refunds to the entity's soul pool. */
public record SoulCost(double amount) implements SpellCost {

    @Override
    public boolean canPay(LivingEntity caster) {
        return amount <= 0 || SoulAPI.hasSoul(caster, amount);
    }

    @Override
    public void pay(LivingEntity caster) {
        if (amount > 0) SoulAPI.tryConsume(caster, amount);
    }

    @Override
    public void refund(LivingEntity caster) {
        if (amount > 0) SoulAPI.addSoul(caster, amount);
    }

    @Override
    public Component describe() {
        // Formats with the energy cost's helper, so 2.5 reads as 2.5 soul.
        return Component.literal(EnergyCost.trim(amount) + " soul");
    }
}
