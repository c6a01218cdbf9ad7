/*
 * Checks that an attribute from SupernaturalAttributeRegister becomes available only after a
 * RegisterEvent for attributes is posted on the bus the register was added to, and that the ranged
 * attribute clamps values to its maximum.
 */
package io.github.gartetec.supernaturalcore.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

class SupernaturalAttributeRegisterTest {
    @Test
    void aRangedAttributeIsRegisteredOnTheRegistryEventAndClampsItsValue() {
        DeferredRegister<Attribute> attributes = SupernaturalAttributeRegister.attributes("test");
        DeferredHolder<Attribute, Attribute> dash = attributes.register("dash_power",
                SupernaturalAttributeRegister.ranged("attribute.test.dash_power", 1.0, 0.0, 10.0, true));
        IEventBus modBus = BusBuilder.builder().build();
        attributes.register(modBus);
        // Before the event the holder is not bound, so get throws IllegalStateException.
        assertThrows(IllegalStateException.class, dash::get);

        modBus.post(new RegisterEvent(Registries.ATTRIBUTE));
        // The holder and the built-in attribute registry must then give the same object under
        // test:dash_power.
        assertEquals(dash.get(), BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("test", "dash_power")));
        // 50.0 lies above the maximum of 10.0, so sanitizeValue returns 10.0.
        assertEquals(10.0, dash.get().sanitizeValue(50.0));
    }
}
