package io.github.gartetec.supernaturalcore.spell.cost;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * What a {@link io.github.gartetec.supernaturalcore.spell.Spell} demands of the caster.
 *
 * <p>Three-phase lifecycle:
 * <ul>
 *   <li>{@link #canPay} — whether the caster can currently afford the cost.</li>
 *   <li>{@link #pay} — actually take it.</li>
 *   <li>{@link #refund} — give it back.</li>
 * </ul>
 *
 * <p>Implementations may keep per-cast state used by {@code pay}/{@code refund} (e.g. which
 * item stacks were taken).
 */
public interface SpellCost {

    /**
     * Implementations here treat non-positive amounts as always affordable.
     */
    boolean canPay(LivingEntity caster);

    void pay(LivingEntity caster);

    /**
     * ItemCost keeps per-caster state, so its refund returns only what the last pay took, and only
     * once.
     */
    void refund(LivingEntity caster);

    /**
     * Player-facing text such as "3 energy".
     */
    Component describe();
}
