/*
 * Charges a spell in experience levels and hands the check, removal, refund and text to XpMath;
 * only server-side players are charged.
 */
package io.github.gartetec.supernaturalcore.spell.cost;

import io.github.gartetec.akosevilskilltree.XpMath;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Pays with vanilla XP levels, via {@link XpMath}; free for non-players. */
public record XpLevelCost(int levels) implements SpellCost {

    @Override
    public boolean canPay(LivingEntity entity) {
        // Any entity that is not a ServerPlayer can always pay, and pay and refund then leave it
        // untouched.
        return entity instanceof ServerPlayer caster ? XpMath.canAfford(caster, levels) : true;
    }

    @Override
    public void pay(LivingEntity entity) {
        if (entity instanceof ServerPlayer caster) XpMath.take(caster, levels);
    }

    @Override
    public void refund(LivingEntity entity) {
        if (entity instanceof ServerPlayer caster) XpMath.give(caster, levels);
    }

    @Override
    public Component describe() {
        return Component.literal(XpMath.describe(levels));
    }
}
