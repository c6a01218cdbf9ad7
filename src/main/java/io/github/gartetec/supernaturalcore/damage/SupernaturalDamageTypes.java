/*
 * Builds identifiers in the "supernaturalcore" namespace for damage types and for tags that group
 * damage types. Each public constant is created once, when the class is first loaded. A key or tag
 * only names an entry, so it must be resolved against the damage type registry to be used.
 */
package io.github.gartetec.supernaturalcore.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage type keys and tags for the Supernatural Core combat system.
 *
 * <p>This class is intentionally static-only.</p>
 */
public final class SupernaturalDamageTypes {

    private SupernaturalDamageTypes() {}

    /**
     * Pairs the damage type registry with the location supernaturalcore:name, so key("holy") gives
     * the key for supernaturalcore:holy.
     */
    private static ResourceKey<DamageType> key(String name) {
        // The path must be a valid resource path (lowercase letters, digits and characters such as
        // '_'). An invalid name throws during static initialisation, and the whole class then
        // fails to load.
        return ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", name));
    }

    /**
     * Uses the same namespace and registry as key(), but returns a TagKey, which names a group of
     * damage types rather than one entry.
     */
    private static TagKey<DamageType> tag(String name) {
        // A tag can share its path with a key without clashing. For example, "magic" yields both
        // MAGIC and TAG_MAGIC: one names a single damage type and the other names a group.
        return TagKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("supernaturalcore", name));
    }

    // =========================================================
    //  Damage Types (for DamageSource instances)
    // =========================================================

    /** Angelic damage. */
    public static final ResourceKey<DamageType> ANGELIC_KEY = key("angelic");

    /** Demonic damage. */
    public static final ResourceKey<DamageType> DEMONIC_KEY = key("demonic");

    /** Base magic damage. */
    public static final ResourceKey<DamageType> MAGIC = key("magic");

    /** Strong magic damage. */
    public static final ResourceKey<DamageType> STRONG_MAGIC = key("strong_magic");

    /** Raw iron damage. */
    public static final ResourceKey<DamageType> IRON = key("iron");

    /** Raw silver damage. */
    public static final ResourceKey<DamageType> SILVER = key("silver");

    /** Raw iridium damage. */
    public static final ResourceKey<DamageType> IRIDIUM = key("iridium");

    /** Raw vamptonite damage. */
    public static final ResourceKey<DamageType> VAMPTONITE = key("vamptonite");

    /** Salt damage. */
    public static final ResourceKey<DamageType> SALT = key("salt");

    /** Holy damage. */
    public static final ResourceKey<DamageType> HOLY = key("holy");

    /** Holy fire damage. */
    public static final ResourceKey<DamageType> HOLY_FIRE = key("holy_fire");

    /** Fire damage. */
    public static final ResourceKey<DamageType> FIRE = key("fire");

    /** Borax damage. */
    public static final ResourceKey<DamageType> BORAX = key("borax");

    /** Dead man's blood damage. */
    public static final ResourceKey<DamageType> DEAD_MAN_BLOOD = key("dead_man_blood");

    /** Decapitation damage. */
    public static final ResourceKey<DamageType> DECAPITATION = key("decapitation");

    // =========================================================
    //  Damage Type Tags
    // =========================================================

    public static final TagKey<DamageType> TAG_MAGIC = tag("magic");

    /**
     * The tag constants below only name groups. Which damage types belong to each group is not set
     * in this class.
     */
    public static final TagKey<DamageType> TAG_WEAPON = tag("weapon");

    public static final TagKey<DamageType> TAG_SUPERNATURAL = tag("supernatural");

    public static final TagKey<DamageType> TAG_GHOST = tag("ghost");

    public static final TagKey<DamageType> TAG_VAMPIRE = tag("vampire");

    public static final TagKey<DamageType> TAG_LEVIATHAN = tag("leviathan");

    public static final TagKey<DamageType> TAG_DEMON = tag("demon");

    public static final TagKey<DamageType> TAG_WEREWOLF = tag("werewolf");

    public static final TagKey<DamageType> TAG_SHAPESHIFTER = tag("shapeshifter");

    public static final TagKey<DamageType> TAG_ANGEL = tag("angel");

    public static final TagKey<DamageType> TAG_MONSTER_LETHAL = tag("monster_lethal");
}
