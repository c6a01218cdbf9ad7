package io.github.gartetec.supernaturalcore.spell;

/**
 * What a {@link Spell} needs before it can cast, and where it lands.
 */
public enum SpellTargeting {
    /**
     * Used only when no target was passed in; an explicit target skips these rules.
     */
    NONE,            // no target needed
    SELF,            // auto-targets the caster
    LOOK_ENTITY,     // raytraces an entity in sight
    LOOK_ENTITY_OR_SELF, // entity in sight, else caster
    NAMED_PLAYER,    // first argument is a player name
    LOOK_POSITION    // raytraces a block, casts at the position next to the hit face
}
