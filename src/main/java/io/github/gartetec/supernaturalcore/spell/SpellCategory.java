package io.github.gartetec.supernaturalcore.spell;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * What a spell is <i>for</i> — used to group spells.
 */
public enum SpellCategory {
    EXORCISM,
    BANISHING,
    PROJECTION,
    BINDING,
    WARDING,
    PROTECTION,
    SCRYING,
    TRACKING,
    HEALING,
    RESURRECTION,
    ASTRAL,
    SERVITUDE,
    ATTACK,
    CURSE,
    UTILITY;

    public String id() {
        // Also the translation key suffix, e.g. EXORCISM gives "exorcism".
        return name().toLowerCase();
    }

    public MutableComponent displayName() {
        return Component.translatable("supernaturalcore.spell.category." + id());
    }

    /** @return the category with the given id (case-insensitive), or null if none matches. */
    public static SpellCategory byId(String id) {
        // A null id matches nothing and returns null.
        for (SpellCategory c : values()) {
            if (c.id().equalsIgnoreCase(id)) return c;
        }
        return null;
    }
}
