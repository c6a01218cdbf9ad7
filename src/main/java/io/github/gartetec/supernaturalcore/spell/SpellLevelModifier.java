package io.github.gartetec.supernaturalcore.spell;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A pluggable contribution to a spell's level. Mods register these via
 * {@link SpellAPI#registerLevelModifier}.
 *
 * <p>Every call returns an itemized {@link Delta}; non-zero deltas are summed into the final level
 * and logged for admins.</p>
 */
@FunctionalInterface
public interface SpellLevelModifier {
    /**
     * A null return or a zero amount is ignored by computeLevel.
     */
    Delta modify(Spell spell, SpellCastContext ctx);

    /**
     * One named contribution.
     *
     * @param amount the ± level change
     * @param attributedTag optional tag so gates and analytics can ask how much of a cast's power
     *        came from a given source
     * @param reason human-readable source for admin logs
     */
    record Delta(int amount, @Nullable ResourceLocation attributedTag, String reason) {
        /**
         * Zero amount, so computeLevel drops it and it never appears in the log.
         */
        public static Delta none() { return new Delta(0, null, ""); }

        public static Delta of(int amount, String reason) {
            return new Delta(amount, null, reason);
        }

        public static Delta of(int amount, ResourceLocation tag, String reason) {
            return new Delta(amount, tag, reason);
        }
    }
}
