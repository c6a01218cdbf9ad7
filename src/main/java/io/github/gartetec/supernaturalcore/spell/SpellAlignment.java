package io.github.gartetec.supernaturalcore.spell;

/**
 * A spell's moral alignment. NEUTRAL spells need a consenting target when cast on another player.
 */
public enum SpellAlignment {
    POSITIVE,
    NEUTRAL,
    NEGATIVE;

    /** Only negative and neutral effects can be warded. */
    public boolean canBeWarded() {
        return this != POSITIVE;
    }

    /** If true, affecting another player requires their consent (see {@link ConsentManager}). */
    public boolean needsConsent() {
        // POSITIVE alone skips both wards and consent; NEGATIVE can be warded but never asks for
        // consent.
        return this == NEUTRAL;
    }
}
