/*
 * Charges and refunds a spell cost against the energy pool through EnergyAPI, treats a zero or
 * negative amount as free in every step, and renders the amount as chat text.
 */
package io.github.gartetec.supernaturalcore.spell.cost;

import io.github.gartetec.supernaturalcore.energy.EnergyAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Pays with / refunds to the entity's energy pool. */
public record EnergyCost(double amount) implements SpellCost {

    @Override
    public boolean canPay(LivingEntity caster) {
        return amount <= 0 || EnergyAPI.hasEnergy(caster, amount);
    }

    @Override
    public void pay(LivingEntity caster) {
        if (amount > 0) EnergyAPI.tryConsume(caster, amount);
    }

    @Override
    public void refund(LivingEntity caster) {
        if (amount > 0) EnergyAPI.addEnergy(caster, amount);
    }

    @Override
    public Component describe() {
        return Component.literal(trim(amount) + " energy");
    }

    static String trim(double v) {
        // Whole values print without a decimal point and others with one decimal via
        // String.format, so 5.0 shows as 5 and 1.75 as 1.8; the other cost records reuse this
        // helper.
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }
}
