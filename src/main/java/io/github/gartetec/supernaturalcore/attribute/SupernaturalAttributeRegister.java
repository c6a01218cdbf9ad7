package io.github.gartetec.supernaturalcore.attribute;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Convenience helpers for {@link Attribute} registration through a {@link DeferredRegister}.
 *
 * <pre>{@code
 * DeferredRegister<Attribute> ATTRIBUTES = SupernaturalAttributeRegister.attributes("yourmodid");
 *
 * Supplier<Attribute> DASH_POWER = ATTRIBUTES.register("dash_power",
 *         () -> new RangedAttribute("attribute.yourmodid.dash_power", 1.0, 0.0, 10.0).setSyncable(true));
 *
 * ATTRIBUTES.register(bus);
 * }</pre>
 *
 * <p>Attributes must be supplied as {@code Supplier<Attribute>} (not a built instance) because the
 * {@link DeferredRegister} registers them during the registry event, not while your mod class is being
 * constructed.
 */
public final class SupernaturalAttributeRegister {
    /**
     * Static helpers only; never instantiated.
     */
    private SupernaturalAttributeRegister() {}

    /** Creates an attribute {@link DeferredRegister} scoped to {@code modId}. */
    public static DeferredRegister<Attribute> attributes(String modId) {
        // Nothing is registered until the returned register is itself registered on the mod event
        // bus, and its entries resolve only after that registry event.
        return DeferredRegister.create(Registries.ATTRIBUTE, modId);
    }

    /**
     * Convenience supplier for a ranged attribute.
     *
     * @param translationKey the translation key ({@code attribute.<namespace>.<path>})
     * @param amount         default value
     * @param min            minimum clamp
     * @param max            maximum clamp
     * @param syncable       whether the value is synced to the client
     */
    public static Supplier<Attribute> ranged(String translationKey, double amount, double min, double max,
                                             boolean syncable) {
        // Each call of the supplier builds a new attribute. RangedAttribute rejects min > max or a
        // default outside [min, max], so bad bounds surface when the registry event runs the
        // supplier, not when this method is called.
        return () -> new RangedAttribute(translationKey, amount, min, max).setSyncable(syncable);
    }
}
