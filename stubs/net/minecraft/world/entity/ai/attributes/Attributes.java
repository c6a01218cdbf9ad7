// Stand-in for Minecraft (net.minecraft): the vanilla attributes the project reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only max health here; Minecraft defines many more attributes.
 */
public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> MAX_HEALTH = BuiltInRegistries.ATTRIBUTE.registerHolder(
            ResourceLocation.withDefaultNamespace("generic.max_health"),
            new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0).setSyncable(true));
}
