/*
 * Defines fixed tag identifiers in the supernaturalcore namespace, such as those a
 * SpellLevelModifier.Delta can carry for bonusFromTag.
 */
package io.github.gartetec.supernaturalcore.spell;

import net.minecraft.resources.ResourceLocation;

/**
 * Spell tag ids in the {@code supernaturalcore} namespace.
 */
public final class SpellTags {
    private SpellTags() {}

    /**
     * Every constant below goes through this helper, so each shares the supernaturalcore namespace
     * and uses the given string as its path.
     */
    private static ResourceLocation tag(String path) {
        return ResourceLocation.fromNamespaceAndPath("supernaturalcore", path);
    }

    public static final ResourceLocation ANGELIC = tag("angelic");
    public static final ResourceLocation DEMONIC = tag("demonic");
    public static final ResourceLocation NEUTRAL = tag("neutral");
    public static final ResourceLocation ENOCHIAN = tag("enochian");
    public static final ResourceLocation LATIN = tag("latin");
    public static final ResourceLocation HOLY = tag("holy");
    public static final ResourceLocation SIGIL = tag("sigil");
    public static final ResourceLocation WITCHCRAFT = tag("witchcraft");
}
