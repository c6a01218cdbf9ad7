/*
 * Declares the supernaturalcore attributes as deferred entries and hands them to the game through
 * register(bus). Each field is a holder taken at class load from the shared DeferredRegister, so
 * the attributes become real only once that register is attached to the mod event bus and the
 * registry event fires. register must therefore be called during mod construction, before that
 * event. Every attribute is a RangedAttribute, so its values are clamped between the given minimum
 * and maximum.
 */
package io.github.gartetec.supernaturalcore.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The attributes SupernaturalCore provides ({@code supernaturalcore:*}): the pools and their regenerations, the
 * {@code grace_disabled} toggle and the four {@code *_damage_modifier}s. All of them are syncable.
 */
public final class SupernaturalAttributes {
    private SupernaturalAttributes() {}

    /**
     * The namespace here is the same one QueryCommand filters on when it lists attribute values.
     * Changing it would change every registry id and hide these attributes from that listing.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "supernaturalcore");

    public static final Holder<Attribute> SPIRITUAL_PRESSURE = ATTRIBUTES.register("spiritual_pressure",
            () -> new RangedAttribute("attribute.supernaturalcore.spiritual_pressure", 0.0, 0.0, 1024.0).setSyncable(true));

    public static final Holder<Attribute> CRITICAL_DAMAGE_MULTIPLIER = ATTRIBUTES.register("critical_damage_multiplier",
            () -> new RangedAttribute("attribute.supernaturalcore.critical_damage_multiplier", 1.5, 0.0, 1024.0).setSyncable(true));

    /**
     * The three max pools share the cap 1,000,000 and their regenerations share the cap 10,000.
     * Max energy and max soul start at 100, while max grace starts at 0 and stays there until a
     * base change or modifier raises it.
     */
    public static final Holder<Attribute> MAX_ENERGY = ATTRIBUTES.register("max_energy",
            () -> new RangedAttribute("attribute.supernaturalcore.max_energy", 100.0, 0.0, 1_000_000.0).setSyncable(true));
    public static final Holder<Attribute> ENERGY_REGENERATION = ATTRIBUTES.register("energy_regeneration",
            () -> new RangedAttribute("attribute.supernaturalcore.energy_regeneration", 1.0, 0.0, 10_000.0).setSyncable(true));

    public static final Holder<Attribute> MAX_GRACE = ATTRIBUTES.register("max_grace",
            () -> new RangedAttribute("attribute.supernaturalcore.max_grace", 0.0, 0.0, 1_000_000.0).setSyncable(true));
    public static final Holder<Attribute> GRACE_REGENERATION = ATTRIBUTES.register("grace_regeneration",
            () -> new RangedAttribute("attribute.supernaturalcore.grace_regeneration", 0.0, 0.0, 10_000.0).setSyncable(true));
    public static final Holder<Attribute> DAMAGED_GRACE = ATTRIBUTES.register("damaged_grace",
            () -> new RangedAttribute("attribute.supernaturalcore.damaged_grace", 0.0, 0.0, 1_000_000.0).setSyncable(true));

    public static final Holder<Attribute> MAX_SOUL = ATTRIBUTES.register("max_soul",
            () -> new RangedAttribute("attribute.supernaturalcore.max_soul", 100.0, 0.0, 1_000_000.0).setSyncable(true));
    /**
     * Among the pool regenerations, energy starts at 1.0, soul at 0.05 and grace at 0, so by
     * default grace does not refill.
     */
    public static final Holder<Attribute> SOUL_REGENERATION = ATTRIBUTES.register("soul_regeneration",
            () -> new RangedAttribute("attribute.supernaturalcore.soul_regeneration", 0.05, 0.0, 10_000.0).setSyncable(true));
    public static final Holder<Attribute> DAMAGED_SOUL = ATTRIBUTES.register("damaged_soul",
            () -> new RangedAttribute("attribute.supernaturalcore.damaged_soul", 0.0, 0.0, 1_000_000.0).setSyncable(true));

    public static final Holder<Attribute> GRACE_REPARATION = ATTRIBUTES.register("grace_reparation",
            () -> new RangedAttribute("attribute.supernaturalcore.grace_reparation", 0.0, 0.0, 10_000.0).setSyncable(true));

    // Ranges from 0 to 1.
    public static final Holder<Attribute> GRACE_DISABLED = ATTRIBUTES.register("grace_disabled",
            () -> new RangedAttribute("attribute.supernaturalcore.grace_disabled", 0.0, 0.0, 1.0).setSyncable(true));

    /**
     * All four damage modifiers default to 1.0 and range from 0 to 1024, the same range as
     * critical_damage_multiplier, whose default is 1.5 instead.
     */
    public static final Holder<Attribute> ANGELIC_DAMAGE_MODIFIER = ATTRIBUTES.register("angelic_damage_modifier",
            () -> new RangedAttribute("attribute.supernaturalcore.angelic_damage_modifier", 1.0, 0.0, 1024.0).setSyncable(true));
    public static final Holder<Attribute> DEMONIC_DAMAGE_MODIFIER = ATTRIBUTES.register("demonic_damage_modifier",
            () -> new RangedAttribute("attribute.supernaturalcore.demonic_damage_modifier", 1.0, 0.0, 1024.0).setSyncable(true));
    public static final Holder<Attribute> MAGIC_DAMAGE_MODIFIER = ATTRIBUTES.register("magic_damage_modifier",
            () -> new RangedAttribute("attribute.supernaturalcore.magic_damage_modifier", 1.0, 0.0, 1024.0).setSyncable(true));
    public static final Holder<Attribute> HOLY_DAMAGE_MODIFIER = ATTRIBUTES.register("holy_damage_modifier",
            () -> new RangedAttribute("attribute.supernaturalcore.holy_damage_modifier", 1.0, 0.0, 1024.0).setSyncable(true));

    /**
     * Call this once with the mod event bus. The holders above are bound only after this register
     * has seen the attribute registry event.
     */
    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }

}
